// Stand-in for the bus backend that the app's loaders post to. It serves the stops of stops.tsv
// beside it: POST /stops with {city_id, lat, lng} returns the stops within RADIUS_METRES of that
// point, and POST /timetable with {city_id, stop_id} that stop's arrivals in the next hour,
// computed from each line's headway and the current time (an unknown stop gets an empty list).
// Start it alone with: java -cp stubs stubs/backend/BusBackend.java [port]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BusBackend {
    public static final int PORT = 8357;
    static final double RADIUS_METRES = 1500;
    static final long HOUR_MILLIS = 3600000L;

    static final class Line {
        String name;
        String destination;
        long headwayMillis;
    }

    static final class Stop {
        String code;
        String indicator;
        String name;
        String direction;
        double latitude;
        double longitude;
        List<Line> lines = new ArrayList<Line>();
    }

    private final List<Stop> stops;

    BusBackend(List<Stop> stops) {
        this.stops = stops;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Bus backend listening on http://localhost:" + port);
    }

    /**
     * Starts the backend on this machine's loopback at the given port, serving stops.tsv.
     */
    public static HttpServer start(int port) throws IOException {
        final BusBackend backend = new BusBackend(readStops());
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/stops", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = readBody(exchange);
                Double lat = number(body, "lat");
                Double lng = number(body, "lng");
                if (lat == null || lng == null) {
                    reply(exchange, 400, "{\"error\":\"lat and lng are required\"}");
                } else {
                    reply(exchange, 200, backend.stopsJson(lat, lng));
                }
            }
        });
        server.createContext("/timetable", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String stopId = text(readBody(exchange), "stop_id");
                reply(exchange, 200, backend.timetableJson(stopId, System.currentTimeMillis()));
            }
        });
        server.start();
        return server;
    }

    static List<Stop> readStops() throws IOException {
        List<Stop> stops = new ArrayList<Stop>();
        InputStream in = BusBackend.class.getResourceAsStream("stops.tsv");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String row;
            while ((row = reader.readLine()) != null) {
                if (row.isEmpty() || row.startsWith("#")) {
                    continue;
                }
                String[] cells = row.split("\t");
                Stop stop = new Stop();
                stop.code = cells[0];
                stop.indicator = cells[1];
                stop.name = cells[2];
                stop.direction = cells[3];
                stop.latitude = Double.parseDouble(cells[4]);
                stop.longitude = Double.parseDouble(cells[5]);
                for (String entry : cells.length > 6 ? cells[6].split(";") : new String[0]) {
                    String[] parts = entry.split("/");
                    Line line = new Line();
                    line.name = parts[0];
                    line.destination = parts[1];
                    line.headwayMillis = Long.parseLong(parts[2]) * 60000L;
                    stop.lines.add(line);
                }
                stops.add(stop);
            }
        } finally {
            reader.close();
        }
        return stops;
    }

    String stopsJson(double latitude, double longitude) {
        StringBuilder json = new StringBuilder("[");
        for (Stop stop : stops) {
            if (distanceMetres(latitude, longitude, stop.latitude, stop.longitude) > RADIUS_METRES) {
                continue;
            }
            if (json.length() > 1) {
                json.append(',');
            }
            json.append("{\"stopName\":").append(quote(stop.name))
                    .append(",\"direction\":").append(quote(stop.direction))
                    .append(",\"stopCode1\":").append(quote(stop.code))
                    .append(",\"stopPointIndicator\":").append(quote(stop.indicator))
                    .append(",\"stopLocation\":{\"latitude\":").append(stop.latitude)
                    .append(",\"longitude\":").append(stop.longitude).append("}}");
        }
        return json.append(']').toString();
    }

    /**
     * Each line arrives every headway, at a phase fixed by the stop and line, so that the same
     * stop gives the same times at the same moment.
     */
    String timetableJson(String stopId, long now) {
        StringBuilder json = new StringBuilder("[");
        for (Stop stop : stops) {
            if (!stop.code.equals(stopId)) {
                continue;
            }
            for (Line line : stop.lines) {
                long phase = Math.floorMod((stop.code + line.name).hashCode(), line.headwayMillis);
                long arrival = now - Math.floorMod(now - phase, line.headwayMillis) + line.headwayMillis;
                for (; arrival <= now + HOUR_MILLIS; arrival += line.headwayMillis) {
                    if (json.length() > 1) {
                        json.append(',');
                    }
                    json.append("{\"stopName\":").append(quote(stop.name))
                            .append(",\"direction\":").append(quote(stop.direction))
                            .append(",\"lineName\":").append(quote(line.name))
                            .append(",\"destination_name\":").append(quote(line.destination))
                            .append(",\"destination_text\":").append(quote("Towards " + line.destination))
                            .append(",\"estimation_time\":").append(arrival).append('}');
                }
            }
        }
        return json.append(']').toString();
    }

    static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Double number(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?[0-9.]+(?:[eE][-+]?[0-9]+)?)").matcher(json);
        return m.find() ? Double.valueOf(m.group(1)) : null;
    }

    static String text(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            bytes = new byte[0];
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
