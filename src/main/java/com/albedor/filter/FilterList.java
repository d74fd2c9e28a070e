/*
 * Builds a SQL condition from filters each paired with its own AND or OR connector, held in two
 * parallel lists. getSql drops null filters along with their connectors, renders each remaining
 * filter in this list's dialect and joins the non-empty results. JSON output is not supported.
 */
package com.albedor.filter;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class FilterList extends OperatorBinary {

    private final List<OperatorLogical> listaOperadores = new ArrayList();

    /**
     * The filters given here are joined with AND.
     */
    public FilterList(List<SfFilter> lista) {
        super(lista);
        // One AND per given filter keeps both lists the same length.
        lista.forEach(filter -> listaOperadores.add(OperatorLogical.AND));
    }

    public FilterList() {
        lista = new ArrayList();
    }

    public int size() {
        return lista.size();
    }

    public boolean isEmpty() {
        return lista.isEmpty();
    }

    /**
     * A null connector or a null filter adds nothing, so the two lists grow together.
     */
    public void add(OperatorLogical opl, SfFilter filter) {
        if (opl == null) {
            return;
        }
        if (filter == null) {
            return;
        }
        lista.add(filter);
        listaOperadores.add(opl);
    }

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
            int i = 0;
            for (SfFilter exp : lista) {
                exp.setDsName(dsName);
                String s = exp.getSql();
                if (!s.isEmpty()) {
                    if (sqlb.length() != 0) {
                        // The connector at the current filter's index joins it to the text so far,
                        // and the first non-empty filter's connector goes unused. For example,
                        // filters a, b and c with AND, OR, AND give "(a OR b AND c)".
                        sqlb.append(" " + listaOperadores.get(i).operator());
                    }
                    sqlb.append(" ");
                    sqlb.append(s);
                }
                i++;
            }
            // Operands that are all empty give "", not "()".
            sql = (sqlb.length() == 0) ? "" : "(" + sqlb.toString().trim() + ")";
        }

        return sql;
    }

    private void limpiar() {
        int max = lista.size();
        // Removes from the end so that index j still matches in both lists after each removal.
        for (int j = max - 1; j >= 0; j--) {
            SfFilter exp = lista.get(j);
            if (exp == null) {
                lista.remove(j); //elimina el nodo que debería estar a null
                listaOperadores.remove(j);
            }
        }

    }

    @Override
    public JsonElement getJson() throws ParseExpresionException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
