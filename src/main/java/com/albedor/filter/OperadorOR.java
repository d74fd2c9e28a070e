package com.albedor.filter;

import com.google.gson.JsonElement;

import java.util.List;

@Deprecated
public class OperadorOR extends OperatorBinary {

    public OperadorOR(SfFilter operandoIzdo, SfFilter operandoDcho) {
        super(operandoIzdo, operandoDcho);
    }

    public OperadorOR(List<SfFilter> lista) {
        super(lista);
    }

    /**
     * Joins the non-null operands with OR. An operand whose SQL is empty is left out without an
     * extra OR. Two or more operands are wrapped in parentheses, or give "" when all are empty; a
     * single one is returned unwrapped. Each operand renders in this filter's dialect.
     */
    @Override
    public String getSql() throws ParseExpresionException {
        String sql = "";
        limpiar();
        if (lista.size() == 1) {
            lista.get(0).setDsName(dsName);
            sql = lista.get(0).getSql();
        }
        if (lista.size() >= 2) {
            StringBuilder sqlb = new StringBuilder();
            for (SfFilter exp : lista) {
                exp.setDsName(dsName);
                String s = exp.getSql();
                if (!s.isEmpty()) {
                    if (sqlb.length() != 0) {
                        sqlb.append(" OR");
                    }
                    sqlb.append(" ");
                    sqlb.append(s);
                }
            }
            sql = (sqlb.length() == 0) ? "" : "(" + sqlb.toString().trim() + ")";
        }

        return sql;
    }

    /**
     * Removes nulls from the end first, so an index is never shifted before it is checked.
     */
    private void limpiar() {
        int max = lista.size();
        for (int j = max - 1; j >= 0; j--) {
            SfFilter exp = lista.get(j);
            if (exp == null) {
                lista.remove(j); //elimina el nodo que debería estar a null
            }
        }

    }

    @Override
    public JsonElement getJson() throws ParseExpresionException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
