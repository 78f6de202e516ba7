// Stand-in for the app's backend route export: writes a stored route as a PDF (OpenPDF) or CSV file; written from the app's callers.
package riqstub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class RouteExport {

    private static final String[] COLUMNS = {"#", "Stop", "Address", "Status", "Planned arrival", "Check-in", "Check-out", "Travel"};

    private RouteExport() {
    }

    /** File name without extension: the route name with characters unsafe in file names replaced. */
    static String fileName(JsonObject routeJson) {
        String n = Store.str(routeJson, "name", "route").replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        return n.isEmpty() ? "route" : n;
    }

    static List<String[]> rows(JsonObject routeJson, RouteBook book, JsonObject route) {
        List<String[]> rows = new ArrayList<>();
        int n = 0;
        for (JsonObject stop : book.points(route)) {
            JsonObject shown = find(routeJson, stop.get("stop_id").getAsLong());
            String label = stop == route.get("origin") ? "Start" : stop == route.get("destination") ? "End" : String.valueOf(++n);
            rows.add(new String[]{label, Store.str(shown, "display_name", ""), Store.str(shown, "Full_Address", ""),
                    Store.str(stop, "stop_status", ""), Store.str(stop, "planned_arrival", ""), Store.str(stop, "check_in_time", ""),
                    Store.str(stop, "check_out_time", ""), Store.str(shown, "travel_distance_text", "") + " / " + Store.str(shown, "travel_duration_text", "")});
        }
        return rows;
    }

    private static JsonObject find(JsonObject routeJson, long stopId) {
        List<JsonObject> all = new ArrayList<>();
        if (routeJson.has("origin")) all.add(routeJson.getAsJsonObject("origin"));
        JsonArray wps = routeJson.getAsJsonArray("waypoint_meta");
        if (wps != null) all.addAll(Store.objects(wps));
        if (routeJson.has("destination")) all.add(routeJson.getAsJsonObject("destination"));
        for (JsonObject o : all) if (o.get("stop_id").getAsLong() == stopId) return o;
        return new JsonObject();
    }

    private static String[] summary(JsonObject r) {
        return new String[]{
                "Route: " + Store.str(r, "name", ""),
                "Owner: " + Store.str(r.getAsJsonObject("Route_Owner"), "name", ""),
                "Type: " + Store.str(r, "route_type", ""),
                "Status: " + Store.str(r, "status", ""),
                "Start: " + Store.str(r, "start_time", ""),
                "Stops: " + Store.str(r, "stops_count", "0") + " (" + Store.str(r, "completed_visits_count", "0") + " visited)",
                "Distance: " + Store.str(r, "total_travel_distance_text", "") + ", travel time: " + Store.str(r, "total_travel_duration_text", "")
                        + ", meetings: " + Store.str(r, "total_meeting_duration_text", "")};
    }

    static byte[] csv(JsonObject routeJson, RouteBook book, JsonObject route) {
        StringBuilder b = new StringBuilder();
        for (String line : summary(routeJson)) b.append(cell(line)).append("\r\n");
        b.append("\r\n");
        b.append(String.join(",", COLUMNS)).append("\r\n");
        for (String[] row : rows(routeJson, book, route)) {
            for (int i = 0; i < row.length; i++) b.append(i == 0 ? "" : ",").append(cell(row[i]));
            b.append("\r\n");
        }
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String cell(String v) {
        return v.contains(",") || v.contains("\"") || v.contains("\n") ? "\"" + v.replace("\"", "\"\"") + "\"" : v;
    }

    static byte[] pdf(JsonObject routeJson, RouteBook book, JsonObject route) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document(PageSize.A4.rotate(), 30, 30, 30, 30);
        PdfWriter.getInstance(doc, out);
        doc.open();
        doc.add(new Paragraph(Store.str(routeJson, "name", ""), new Font(Font.HELVETICA, 16, Font.BOLD)));
        Font plain = new Font(Font.HELVETICA, 10, Font.NORMAL);
        String[] lines = summary(routeJson);
        for (int i = 1; i < lines.length; i++) doc.add(new Paragraph(lines[i], plain));
        doc.add(new Paragraph(" ", plain));
        PdfPTable table = new PdfPTable(new float[]{4, 16, 26, 9, 13, 13, 13, 12});
        table.setWidthPercentage(100);
        Font head = new Font(Font.HELVETICA, 9, Font.BOLD);
        Font body = new Font(Font.HELVETICA, 8, Font.NORMAL);
        for (String c : COLUMNS) table.addCell(new PdfPCell(new Phrase(c, head)));
        for (String[] row : rows(routeJson, book, route)) for (String c : row) table.addCell(new PdfPCell(new Phrase(c, body)));
        doc.add(table);
        doc.close();
        return out.toByteArray();
    }
}
