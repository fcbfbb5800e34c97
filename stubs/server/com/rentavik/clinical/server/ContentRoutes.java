package com.rentavik.clinical.server;

import org.json.JSONObject;

import static com.rentavik.clinical.server.StubServer.error;
import static com.rentavik.clinical.server.StubServer.ok;

/**
 * One piece of content by id: a case, a molecule, a library file (404 for an unknown id).
 */
final class ContentRoutes {

    private ContentRoutes() {
    }

    static void register(final StubServer s) {
        byId(s, "cases", "case");
        byId(s, "molecules", "molecule");
        byId(s, "library", "file");
    }

    /** GET table/{id}: the row under the given name. */
    private static void byId(final StubServer s, final String table, final String name) {
        s.route("GET", table + "/([^/]+)", call -> {
            JSONObject row = s.find(table, "id", call.path.group(1));
            return row == null ? error(404, "No such " + name) : ok(new JSONObject().put(name, row));
        });
    }
}
