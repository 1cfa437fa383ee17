// Project stand-in for the company backend (which can't be had here): driver forms. The definitions
// come from the seed; each submission is kept, and the next form's LastStartValues/LastEndValues are
// the values of the driver's last start/end submission of that form type.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

final class Forms {
    private Forms() {}

    /** GET /api/IQ_Drivers/Form?formType=1|2&isStart=true|false -> Form */
    static void get(StandIn s, StandIn.Req r) throws IOException {
        String type = r.q.getOrDefault("formType", "1");
        JsonObject form = new JsonObject();
        synchronized (s.store) {
            JsonArray groups = s.store.forms.getAsJsonArray(type);
            if (groups == null) throw new StandIn.Fail("Unknown form type: " + type);
            form.add("Groups", groups.deepCopy());
            form.addProperty("formType", Integer.parseInt(type));
            JsonObject lastStart = last(s, r.driver, type, true), lastEnd = last(s, r.driver, type, false);
            form.add("LastStartValues", values(lastStart));
            form.add("LastEndValues", values(lastEnd));
            form.addProperty("ServerDate", System.currentTimeMillis() / 1000);
            // a start submitted and no end after it: the end-of-shift form is pending since then
            if (lastStart != null && (lastEnd == null || lastEnd.get("ID").getAsLong() < lastStart.get("ID").getAsLong()))
                form.add("PendingFormDate", lastStart.get("ServerDate"));
        }
        StandIn.ok(r, form);
    }

    private static JsonObject last(StandIn s, Store.Driver d, String type, boolean start) {
        JsonObject found = null;
        for (JsonObject f : s.store.formSubmissions)
            if (f.get("DriverID").getAsInt() == d.id() && f.get("FormType").getAsString().equals(type) && f.get("IsStart").getAsBoolean() == start) found = f;
        return found;
    }

    /** [{id, formID, fieldID, value0, value1}] (fits both ValueObjectWithID and IQ_DriversFormDataShift) */
    private static JsonArray values(JsonObject submission) {
        return submission == null ? new JsonArray() : submission.getAsJsonArray("Values").deepCopy();
    }

    /** POST /api/IQ_Drivers/PushFormsData, body SubmitForm -> Boolean */
    static void push(StandIn s, StandIn.Req r) throws IOException {
        JsonObject b = r.json();
        String type = String.valueOf(StandIn.num(b, "FormType", -1));
        if (!b.has("IsStart") || b.get("IsStart").isJsonNull()) throw new StandIn.Fail("IsStart is missing");
        synchronized (s.store) {
            JsonArray groups = s.store.forms.getAsJsonArray(type);
            if (groups == null) throw new StandIn.Fail("Unknown form type: " + type);
            Set<Integer> fieldIds = new HashSet<>();
            for (JsonElement g : groups)
                for (JsonElement row : g.getAsJsonObject().getAsJsonArray("items"))
                    for (JsonElement f : row.getAsJsonArray()) fieldIds.add(f.getAsJsonObject().get("id").getAsInt());
            long subId = s.store.newId();
            JsonArray vals = new JsonArray();
            for (JsonElement ve : b.has("values") ? b.getAsJsonArray("values") : new JsonArray()) {
                JsonObject v = ve.getAsJsonObject();
                int fieldId = v.get("id").getAsInt();
                if (!fieldIds.contains(fieldId)) throw new StandIn.Fail("Unknown field " + fieldId + " for form type " + type);
                JsonArray vv = v.has("values") ? v.getAsJsonArray("values") : new JsonArray();
                JsonObject first = vv.size() > 0 ? vv.get(0).getAsJsonObject() : new JsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("id", s.store.newId());
                row.addProperty("formID", subId);
                row.addProperty("fieldID", fieldId);
                row.addProperty("value0", StandIn.str(first, "value0"));
                row.addProperty("value1", StandIn.str(first, "value1"));
                vals.add(row);
            }
            JsonObject sub = new JsonObject();
            sub.addProperty("ID", subId);
            sub.addProperty("DriverID", r.driver.id());
            sub.addProperty("CarNo", StandIn.str(b, "CarNo").isEmpty() ? r.driver.carNo : StandIn.str(b, "CarNo"));
            sub.addProperty("FormType", Integer.parseInt(type));
            sub.addProperty("IsStart", b.get("IsStart").getAsBoolean());
            sub.addProperty("ServerDate", System.currentTimeMillis() / 1000);
            sub.add("Values", vals);
            s.store.formSubmissions.add(sub);
        }
        StandIn.ok(r, true);
    }
}
