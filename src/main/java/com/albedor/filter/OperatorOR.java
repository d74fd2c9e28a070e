/*
 * Joins filters with OR, either as SQL text or as a JSON object tagged logica OR. Both outputs
 * first drop null operands from the list, then pass this filter's dsName to each remaining
 * operand. A lone operand's own output is returned without wrapping.
 */
package com.albedor.filter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class OperatorOR extends OperatorBinary {

    public OperatorOR(SfFilter operandoIzdo, SfFilter operandoDcho) {
        super(operandoIzdo, operandoDcho);
    }

    public OperatorOR(List<SfFilter> lista) {
        super(lista);
    }
    
    public OperatorOR(SfFilter... filtros) {
        super(filtros);
    }

    @Override
    public String getSql() throws ParseExpresionException {
        String sql = "";
        limpiar();
        // With one operand no parentheses are added, so that operand's own SQL comes back
        // unchanged.
        if (lista.size() == 1) {
            lista.get(0).setDsName(dsName);
            sql = lista.get(0).getSql();
        }
        if (lista.size() >= 2) {
            StringBuilder sqlb=new StringBuilder();
            for(SfFilter exp: lista){
                exp.setDsName(dsName);
                String s=exp.getSql();
                // Operands that render as "" are left out with no extra OR, so a, "" and b give
                // "(a OR b)". When every operand is empty, the result is "" rather than "()".
                if (!s.isEmpty()) {
                    if(sqlb.length()!=0){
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

    private void limpiar() {
        int max = lista.size();
        for (int j = max - 1; j >= 0; j--) {
            SfFilter exp = lista.get(j);
            if(exp==null){
                lista.remove(j); //elimina el nodo que debería estar a null
            }
        }

    }

    @Override
    public JsonElement getJson() throws ParseExpresionException {
        // An empty list gives null. The check runs before limpiar, so a list of only nulls instead
        // gives an object with an empty expr array.
        if (lista.isEmpty()) {
            return null;
        }
        limpiar();
        if (lista.size() == 1) {
            lista.get(0).setDsName(dsName);
            return (lista.get(0).getJson());
        }
        JsonArray array = new JsonArray();
        if (lista.size() >= 2) {
            for (SfFilter exp : lista) {
                exp.setDsName(dsName);
                array.add(exp.getJson());
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("logica", "OR");
        json.add("expr", array);
        return json;
    }

}
