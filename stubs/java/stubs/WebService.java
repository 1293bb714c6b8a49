// Stand-in for the company's .NET SOAP web service, which cannot be reached here: a small SOAP 1.1
// server on loopback answering the app's operations as an ASMX service does, each answer worked out
// from the request and from the plain data file beside it (stubs/webservice-data.txt). What the app
// sends (registrations, complaints, tracking requests, tokens, password and SMS changes) is kept in
// memory while it runs. Start it alone with
//   java -cp target/classes stubs.WebService 8085 stubs/webservice-data.txt
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebService {
    private static final String NAMESPACE = "http://namespace-host.example/";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final Map<String, List<String[]>> records = new HashMap<>();
    private final Path dataDir;
    private final HttpServer server;

    public WebService(int port, Path dataFile) throws IOException {
        dataDir = dataFile.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] fields = line.split("\\|", -1);
                records.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Every path is answered here, not just the one address() returns.
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        WebService service = new WebService(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Web service replacement listening at " + service.address());
    }

    public void stop() {
        server.stop(0);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/webservice.asmx";
    }

    /** The records of one kind, those of the data file followed by those the app has sent. */
    public synchronized List<String[]> records(String kind) {
        return new ArrayList<>(records.getOrDefault(kind, List.of()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()))
                    .getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
            Element operation = firstElement(body.getFirstChild());
            Map<String, String> params = new HashMap<>();
            for (Element p = firstElement(operation.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
                params.put(p.getLocalName(), p.getTextContent());
            }
            // The operation comes from the body's first element and the SOAPAction header is never
            // read, whereas an ASMX service by default routes on SOAPAction.
            String op = operation.getLocalName();
            reply = "<" + op + "Response xmlns=\"" + NAMESPACE + "\">" + answer(op, params) + "</" + op + "Response>";
        } catch (Exception e) {
            status = 500;
            reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e))
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + reply
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private synchronized String answer(String op, Map<String, String> p) throws IOException {
        switch (op) {
            case "checkAppVersion":
                return result(op, String.valueOf(Integer.parseInt(p.get("strAppCode"))
                        < Integer.parseInt(first("appversion", r -> true)[1])));
            case "ValidateUser":
                return fields(op, "userData", validateUser(p.get("loginId"), p.get("loginPass")));
            case "getBranchList":
                return fields(op, "branchList", join(rows("branch", r -> true), r -> r[1] + "|" + r[2], "~", true));
            case "AddRegistration":
                return result(op, String.valueOf(!p.get("userName").isEmpty()
                        && first("branch", r -> r[1].equals(p.get("branchId"))) != null
                        && store("registration", p.get("userName"), p.get("address"), p.get("emailId"),
                        p.get("mobileNo"), p.get("branchId"), p.get("userType"))));
            case "BranchLocator":
                return fields(op, "branchDetailCompList", companies(),
                        "branchDetailData", join(locations(), r -> String.join("|", r[1], r[2], r[3], r[4]), "~", true));
            case "BranchLocatorClient":
                return fields(op, "branchDetailCompList", companies(),
                        "branchDetailData", join(locations(), r -> String.join("|", List.of(r).subList(1, 9)), "~", true));
            case "LrTracking":
                return lrTracking(p.get("paramLrNo"));
            case "RegisterTrackReq":
                return result(op, String.valueOf(!p.get("name").isEmpty() && !p.get("mobNo").isEmpty()
                        && !p.get("lrNo").isEmpty() && store("trackrequest", p.get("name"), p.get("mobNo"), p.get("lrNo"))));
            case "AddComplain":
                return result(op, String.valueOf(store("complaint", p.get("paramName"), p.get("paramEmail"),
                        p.get("paramPhn"), p.get("paramLrNo"), p.get("paramMsg"))));
            case "AddApplicationToken":
                return result(op, String.valueOf(!p.get("tokenNo").isEmpty() && store("token", p.get("tokenNo"))));
            case "GetRateLoadData":
                return fields(op, "fromStation", String.join("|", distinct(rows("rate", r -> true), 2)),
                        "toStation", String.join("|", distinct(rows("rate", r -> true), 3)),
                        "truckType", "Choose Truck type|" + String.join("|", distinct(rows("rate", r -> r[1].equals("Full Truck Load")), 5)));
            case "GetRateDetail":
                return rateDetail(p);
            case "UpdateSmsFunction": {
                String[] user = first("user", r -> r[1].equals(p.get("loginId")));
                if (user != null) {
                    user[12] = String.valueOf(p.get("updateValue").equals("1"));
                }
                return result(op, user == null ? "FAILED" : "SUCCESS");
            }
            case "PasswordChange": {
                String[] user = first("user", r -> r[1].equals(p.get("entryId")));
                if (user != null && !p.get("Password").isEmpty()) {
                    user[8] = p.get("Password");
                    return result(op, "true");
                }
                return result(op, "false");
            }
            case "ReturnMsgData":
                return result(op, join(rows("message", r -> r[1].equals(p.get("entryId"))), r -> r[2] + "|" + r[3], "~", false));
            case "CerterListForClient": {
                List<String[]> moves = rows("booking", r -> r[1].equals(p.get("accNo")));
                moves.addAll(rows("delivery", r -> r[1].equals(p.get("accNo"))));
                StringBuilder list = new StringBuilder();
                for (String station : distinct(moves, 4)) {
                    list.append(station).append("|FromStn~");
                }
                for (String station : distinct(moves, 5)) {
                    list.append(station).append("|ToStn~");
                }
                return result(op, list.toString());
            }
            case "BookingRegister":
                return register(op, "BookReg", "BookRegTotalData", "booking", p, p.get("destination"),
                        "L.R. No|Date|From|To|Consignee|Parcels|Amount");
            case "DeliveryRegister":
                return register(op, "DelReg", "DelRegTotalData", "delivery", p, p.get("toStation"),
                        "L.R. No|Delivery Date|From|To|Consignor|Parcels|Amount");
            case "InvoiceRegister":
                return invoiceRegister(p);
            case "AccountLedger":
                return accountLedger(p);
            case "DeliveryStock":
                return deliveryStock(p);
            case "RetrieveDeliveryProof": {
                String[] lr = first("lr", r -> r[1].equals(p.get("lrNo")));
                return result(op, lr == null || lr[15].isEmpty() ? ""
                        : Base64.getEncoder().encodeToString(Files.readAllBytes(dataDir.resolve(lr[15]))));
            }
            default:
                throw new IllegalArgumentException("Unknown operation " + op);
        }
    }

    private String validateUser(String loginId, String password) {
        // The app doubles single quotes before sending them.
        String[] user = first("user", r -> r[7].equals(loginId.replace("''", "'"))
                && r[8].equals(password.replace("''", "'")));
        if (user == null) {
            return "";
        }
        int messages = rows("message", r -> r[1].equals(user[1])).size();
        return String.join("|", user[1], user[2], user[3], user[4], user[5], user[6], user[7], user[8],
                user[9], user[10], user[11], user[12], user[13], String.valueOf(messages));
    }

    private String companies() {
        return join(rows("company", r -> true), r -> r[1] + "|" + r[2] + "|" + r[3], "~", false);
    }

    private List<String[]> locations() {
        List<String[]> locations = rows("location", r -> true);
        locations.sort(Comparator.comparing(r -> r[1]));
        return locations;
    }

    private String lrTracking(String lrNo) {
        String[] lr = first("lr", r -> r[1].equalsIgnoreCase(lrNo));
        if (lr == null) {
            return fields("LrTracking", "LRStatus", "L.R. No. " + lrNo + " Not Found...__Send a tracking request below.",
                    "LRBookingDetail", "", "LRTransitDetail", "", "isShowForm", "true", "isPodFound", "false");
        }
        return fields("LrTracking", "LRStatus", lr[2],
                "LRBookingDetail", String.join("|", lr[1], lr[3], lr[4], lr[5], lr[6], lr[7], lr[8], lr[9], lr[10], lr[11], lr[12]),
                "LRTransitDetail", lr[14].replace(";", "|"), "isShowForm", lr[13], "isPodFound", String.valueOf(!lr[15].isEmpty()));
    }

    private String rateDetail(Map<String, String> p) {
        String service = p.get("paramServiceType");
        String truck = p.get("paramTruckType");
        double weight = p.get("paramWeight").isEmpty() ? 0 : Double.parseDouble(p.get("paramWeight"));
        List<String[]> rates = rows("rate", r -> r[1].equals(p.get("paramLoadType")) && r[2].equals(p.get("paramFromStn"))
                && r[3].equals(p.get("paramToStn")) && (service.isEmpty() || r[4].equals(service))
                && (truck.isEmpty() || !r[1].equals("Full Truck Load") || r[5].equals(truck)));
        String data = join(rates, r -> {
            double rate = Double.parseDouble(r[6]);
            double freight = r[5].equals("per kg") ? rate * weight : rate;
            return String.join("|", r[1], p.get("paramGoodsType"), r[4], r[2], r[3], r[5], money(rate),
                    r[5].equals("per kg") ? money(weight) : "", money(freight));
        }, "~", false);
        return fields("GetRateDetail",
                "rateDetailHeader", "Load Type|Goods Type|Service Type|From|To|Truck / Unit|Rate|Weight (Kg)|Freight",
                "rateDetailData", data,
                "rateDetailMsg", rates.isEmpty() ? "No Rate Found For Selected Route..."
                        : "Rate Detail From " + p.get("paramFromStn") + " To " + p.get("paramToStn"));
    }

    private String register(String op, String prefix, String totalName, String kind, Map<String, String> p,
                            String destination, String header) {
        LocalDate from = LocalDate.parse(p.get("fromDate"), DATE);
        LocalDate to = LocalDate.parse(p.get("toDate"), DATE);
        List<String[]> rows = rows(kind, r -> r[1].equals(p.get("accNo"))
                && !LocalDate.parse(r[3], DATE).isBefore(from) && !LocalDate.parse(r[3], DATE).isAfter(to)
                && (p.get("fromStation").isEmpty() || r[4].equals(p.get("fromStation")))
                && (destination.isEmpty() || r[5].equals(destination)));
        return fields(op, prefix + "Header", header,
                prefix + "Data", join(rows, r -> String.join("|", List.of(r).subList(2, 9)), "~", false),
                totalName, rows.isEmpty() ? "" : "Total (" + rows.size() + " L.R.)|" + sum(rows, 8));
    }

    private String invoiceRegister(Map<String, String> p) {
        List<String[]> rows = rows("invoice", r -> r[1].equals(p.get("accNo")) && inMonth(r[3], p));
        String data = join(rows, r -> String.join("|", List.of(r).subList(2, 10)) + "|" + sum(List.<String[]>of(r), 6, 7, 8, 9), "~", false);
        return fields("InvoiceRegister", "InvRegHeader", "Invoice No|Date|L.R. No|Station|Freight|Hamali|Other|GST|Total",
                "InvRegData", data,
                "InvTotalData", rows.isEmpty() ? "" : "Total (" + rows.size() + " Invoices)|" + sum(rows, 6) + "|"
                        + sum(rows, 7) + "|" + sum(rows, 8) + "|" + sum(rows, 9) + "|" + sum(rows, 6, 7, 8, 9));
    }

    private String accountLedger(Map<String, String> p) {
        LocalDate monthStart = LocalDate.of(Integer.parseInt(p.get("year")), Integer.parseInt(p.get("month")), 1);
        List<String[]> before = rows("ledger", r -> r[1].equals(p.get("accNo")) && LocalDate.parse(r[2], DATE).isBefore(monthStart));
        List<String[]> rows = rows("ledger", r -> r[1].equals(p.get("accNo")) && inMonth(r[2], p));
        long opening = sum(before, 7) - sum(before, 8);
        long balance = opening;
        StringBuilder data = new StringBuilder();
        for (String[] r : rows) {
            balance += Long.parseLong(r[7]) - Long.parseLong(r[8]);
            data.append(data.length() == 0 ? "" : "~").append(String.join("|", List.of(r).subList(2, 9))).append('|').append(balance);
        }
        return fields("AccountLedger", "accLdgrHeader", "Date|Type|Voucher No|L.R. No|Narration|Debit|Credit|Balance",
                "accLdgrOpBal", "Opening Balance|" + sum(before, 7) + "|" + sum(before, 8) + "|" + opening,
                "accLdgrData", data.toString(),
                "accLdgrTotalData", "Closing Balance|" + sum(rows, 7) + "|" + sum(rows, 8) + "|" + balance);
    }

    private String deliveryStock(Map<String, String> p) {
        List<String[]> rows = rows("stock", r -> r[1].equals(p.get("accNo"))
                && (p.get("fromStation").isEmpty() || r[4].equals(p.get("fromStation"))));
        return fields("DeliveryStock",
                "deliveryStockHeader", "L.R. No|Date|From|To|Consignor|Goods|Pvt Marka|Parcels|Weight (Kg)",
                "deliveryStockData", join(rows, r -> String.join("|", List.of(r).subList(2, 11)), "~", false),
                "delvieryStockTotal", rows.isEmpty() ? "" : "Total Weight (" + rows.size() + " L.R.)|" + sum(rows, 10));
    }

    private static boolean inMonth(String date, Map<String, String> p) {
        LocalDate day = LocalDate.parse(date, DATE);
        return day.getMonthValue() == Integer.parseInt(p.get("month")) && day.getYear() == Integer.parseInt(p.get("year"));
    }

    private List<String[]> rows(String kind, Predicate<String[]> filter) {
        List<String[]> rows = new ArrayList<>();
        for (String[] r : records.getOrDefault(kind, List.of())) {
            if (filter.test(r)) {
                rows.add(r);
            }
        }
        return rows;
    }

    private String[] first(String kind, Predicate<String[]> filter) {
        List<String[]> rows = rows(kind, filter);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private boolean store(String kind, String... fields) {
        String[] record = new String[fields.length + 1];
        record[0] = kind;
        System.arraycopy(fields, 0, record, 1, fields.length);
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(record);
        return true;
    }

    private static Set<String> distinct(List<String[]> rows, int field) {
        Set<String> values = new LinkedHashSet<>();
        for (String[] r : rows) {
            values.add(r[field]);
        }
        return values;
    }

    private static long sum(List<String[]> rows, int... fields) {
        long total = 0;
        for (String[] r : rows) {
            for (int field : fields) {
                total += Long.parseLong(r[field]);
            }
        }
        return total;
    }

    private static String money(double amount) {
        return String.format("%.2f", amount);
    }

    private static String join(List<String[]> rows, java.util.function.Function<String[], String> row,
                               String separator, boolean trailing) {
        StringBuilder out = new StringBuilder();
        for (String[] r : rows) {
            out.append(row.apply(r)).append(separator);
        }
        if (!trailing && out.length() > 0) {
            out.setLength(out.length() - separator.length());
        }
        return out.toString();
    }

    /** A simple reply: {@code <OpResult>value</OpResult>} inside the response element. */
    private static String result(String op, String value) {
        return "<" + op + "Result>" + escape(value) + "</" + op + "Result>";
    }

    /** A structured reply: named fields inside {@code <OpResult>}. */
    private static String fields(String op, String... namesAndValues) {
        StringBuilder out = new StringBuilder("<" + op + "Result>");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            out.append('<').append(namesAndValues[i]).append('>').append(escape(namesAndValues[i + 1]))
                    .append("</").append(namesAndValues[i]).append('>');
        }
        return out.append("</").append(op).append("Result>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
