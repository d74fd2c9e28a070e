/*
 * Negates exactly one operand, either as SQL "( NOT (x))" or as a JSON object with logica NOT.
 */
package com.albedor.filter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class OperatorNOT extends OperatorBinary {

    public OperatorNOT(SfFilter operando) {
        super(operando, null);
    }

    @Override
    public String getSql() throws ParseExpresionException {
        // The two-operand constructor skips a null operand, leaving an empty list, so this throws
        // instead of rendering.
        if (lista.size() != 1) {
            throw new ParseExpresionException("Error sintáctico. El operador NOT debe tener un operando");
        }
        SfFilter exp = lista.get(0);
        exp.setDsName(dsName);
        
        // An operand that renders as "a = 1" gives "( NOT (a = 1))".
        return "( NOT (" + exp.getSql()+"))";
    }

    @Override
    public JsonElement getJson() throws ParseExpresionException {
        if (lista.size() != 1) {
            throw new ParseExpresionException("Error sintáctico. El operador NOT debe tener un operando");
        }
        JsonObject json=new JsonObject();
        json.addProperty("logica", "NOT");
        json.add("expr", lista.get(0).getJson());
        return json;
    }

}
