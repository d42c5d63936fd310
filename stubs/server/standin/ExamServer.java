/*
 * Stand-in for the app's exam and ad web service, a .NET SOAP 1.2 service that cannot be had
 * here. It listens on this machine at the addresses webservice.Webs names, keeps its data in an
 * in-memory H2 database loaded from stubs/server/seed.sql, and answers every method the app calls
 * with a real query or update. Image file names that its ads and app images name are served as
 * one placeholder picture (stubs/server/placeholder.png).
 */
package standin;

import com.ixrara.coalsecond.webservice.Webs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamServer {
    private static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
    private static final List<String> AD_METHODS = Arrays.asList("GetAD", "GetAppImg", "StatisticDownLoad");
    private static final Webs webs = new Webs();
    private static Connection db;
    private static HttpServer server;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("exam service stand-in: " + webs.WEB_SERVICE_URL() + " " + webs.GetADURL() + " " + webs.GetADIMGURL());
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        if (db == null) {
            db = DriverManager.getConnection("jdbc:h2:mem:exam;DB_CLOSE_DELAY=-1");
            reset();
        }
        URL url = new URL(webs.WEB_SERVICE_URL());
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", ExamServer::handle);
        server.start();
    }

    /** Stops answering; the data stays for the next start. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Drops every change and loads the seed data again. */
    public static synchronized void reset() throws SQLException {
        try (Statement st = db.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            st.execute("RUNSCRIPT FROM 'stubs/server/seed.sql' CHARSET 'UTF-8'");
        }
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String imgPath = new URL(webs.GetADIMGURL()).getPath();
        int status = 200;
        String type = "application/soap+xml; charset=utf-8";
        byte[] reply;
        try {
            if (path.startsWith(imgPath)) {
                String name = path.substring(imgPath.length());
                boolean known = row("select ADTITLE from AD where ADIMGINFO=?", name) != null
                        || row("select APPNAME from APPIMG where ? in (WELCOMIMG, FIRSTIMG, SECONDIMG, THIRDIMG, FOURTHIMG)", name) != null;
                status = known ? 200 : 404;
                type = "image/png";
                reply = known ? Files.readAllBytes(Paths.get("stubs/server/placeholder.png")) : new byte[0];
            } else {
                XmlPullParser xp = XmlPullParserFactory.newInstance().newPullParser();
                xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                xp.setInput(exchange.getRequestBody(), "UTF-8");
                while (!(xp.next() == XmlPullParser.START_TAG && "Body".equals(xp.getName()))) {
                    if (xp.getEventType() == XmlPullParser.END_DOCUMENT) {
                        throw new IllegalArgumentException("no SOAP Body");
                    }
                }
                xp.nextTag();
                String method = xp.getName();
                String ns = xp.getNamespace();
                Map<String, String> params = new HashMap<String, String>();
                while (xp.nextTag() == XmlPullParser.START_TAG) {
                    params.put(xp.getName(), xp.nextText());
                }
                boolean adService = path.equals(new URL(webs.GetADURL()).getPath());
                if (adService != AD_METHODS.contains(method)) {
                    throw new IllegalArgumentException(method + " is not a method of " + path);
                }
                String result = call(method, params);
                reply = envelope("<" + method + "Response xmlns=\"" + ns + "\"><" + method + "Result>"
                        + escape(result) + "</" + method + "Result></" + method + "Response>");
            }
        } catch (Exception e) {
            status = 500;
            reply = envelope("<soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason>"
                    + "<soap:Text xml:lang=\"en\">" + escape(String.valueOf(e.getMessage())) + "</soap:Text></soap:Reason></soap:Fault>");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static String call(String method, Map<String, String> p) throws Exception {
        String workName = p.get("WorkName");
        switch (method) {
            case "GetOperation":
                return table("dtOperation", "select OPERATIONID, OPERATIONNAME from OPERATION order by OPERATIONID");
            case "GetWork":
                return table("dtWork", "select WORKTYPE, WORKID, WORKNAME, OPERATIONNAME from WORK where OPERATIONNAME=? order by WORKID", p.get("OperationName"));
            case "GetLikeWork":
                return table("dtWork", "select WORKTYPE, WORKID, WORKNAME, OPERATIONNAME from WORK where WORKNAME like ? order by WORKID", workName);
            case "GetQuestion":
                return table("dtQuestion", "select QUESTIONSID, QUESTIONSCONTENT, QUESTIONSA, QUESTIONSB, QUESTIONSC, QUESTIONSD, QUESTIONSE, QUESTIONSF,"
                        + " QUESTIONSANSWER, WORKNAME, QUESTIONSTYPE, QUESTIONSKIND, QUESTIONSTATE from QUESTION where WORKNAME=? order by QUESTIONSID", workName);
            case "FindOnlineConfig":
                return table("dtConfig", "select * from EXAMCONFIG where WORKNAME=? and (cast(? as varchar) is null or CENTERNAME=?)",
                        workName, p.get("CenterName"), p.get("CenterName"));
            case "GetAD":
                return table("dtAD", "select ADTITLE, ADADRESS, ADIMGINFO, ADKIND, CITYNAME, PROVINCENAME from AD"
                        + " where PROVINCENAME=? and CITYNAME=? and ADTYPE=?", p.get("ProvinceName"), p.get("CityName"), p.get("ADType"));
            case "GetAppImg":
                return table("dtApp", "select APPNAME, WELCOMIMG, FIRSTIMG, SECONDIMG, THIRDIMG, FOURTHIMG from APPIMG where IMGTYPE=?", p.get("ImgType"));
            case "StatisticDownLoad":
                update("insert into DOWNLOADSTAT (PROVINCENAME, CITYNAME, APPTYPE) values (?, ?, ?)", p.get("ProvinceName"), p.get("CityName"), p.get("AppType"));
                return "true";
            case "JudgeUserMobile":
                String[] user = row("select USERPASSWD, NICKNAME from USERINFO where USERMOBILE=?", p.get("UserMobile"));
                return user == null ? "true" : user[0] + "@" + user[1];
            case "JudgeNickName":
                return row("select NICKNAME from USERINFO where NICKNAME=?", p.get("NickName")) == null ? "true" : "false";
            case "InsertUser":
                try {
                    update("insert into USERINFO values (?, ?, ?)", p.get("UserMobile"), p.get("NickName"), p.get("UserPasswd"));
                    return "true";
                } catch (SQLException e) {
                    return "false";
                }
            case "UpdateNickName":
                try {
                    return update("update USERINFO set NICKNAME=? where USERMOBILE=? and USERPASSWD=?",
                            p.get("NickName"), p.get("UserMobile"), p.get("UserPasswd")) > 0 ? "true" : "false";
                } catch (SQLException e) {
                    return "false";
                }
            case "JudgeIdentity":
                String identity = p.get("Identity");
                String center = p.get("CenterName");
                if (row("select PERSONNAME from TRAINEE where IDENTITY=?", identity) == null) {
                    return "true";
                }
                String exam = table("dtExam", "select e.QUESTIONSID, e.USERANSWER, t.CLASSNAME, e.CLASSSTATE, t.PERSONNAME from EXAM e"
                        + " join TRAINEE t on t.IDENTITY=e.IDENTITY where e.IDENTITY=? and e.WORKNAME=? and e.CENTERNAME=? order by e.QUESTIONSID",
                        identity, workName, center);
                if (exam.equals("false")) {
                    return "false";
                }
                return row("select SCORE from EXAMSCORE where IDENTITY=? and WORKNAME=? and CENTERNAME=?", identity, workName, center) == null
                        ? exam : "Score";
            case "SysExamScore":
                JSONArray answers = new JSONObject(p.get("JsonString")).getJSONArray("userDate");
                if (answers.length() == 0) {
                    return "false";
                }
                for (int i = 0; i < answers.length(); i++) {
                    JSONObject a = answers.getJSONObject(i);
                    update("update EXAM set USERANSWER=? where IDENTITY=? and WORKNAME=? and CENTERNAME=? and QUESTIONSID=?",
                            a.getString("useranswer"), a.getString("identity"), a.getString("WorkName"), a.getString("CenterName"), a.getString("questionId"));
                }
                JSONObject first = answers.getJSONObject(0);
                update("insert into EXAMSCORE values (?, ?, ?, ?)", first.getString("identity"), first.getString("WorkName"),
                        first.getString("CenterName"), Integer.valueOf(p.get("Score")));
                return "true";
            default:
                throw new IllegalArgumentException("no method " + method);
        }
    }

    /** The rows as {"name":[{COLUMN:value}]}, or "false" when there are none. */
    private static String table(String name, String sql, Object... args) throws Exception {
        try (PreparedStatement st = prepare(sql, args); ResultSet rs = st.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            JSONArray rows = new JSONArray();
            while (rs.next()) {
                JSONObject row = new JSONObject();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), rs.getObject(i));
                }
                rows.put(row);
            }
            return rows.length() == 0 ? "false" : new JSONObject().put(name, rows).toString();
        }
    }

    /** The first row's values as text, or null when there is none. */
    private static String[] row(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(sql, args); ResultSet rs = st.executeQuery()) {
            if (!rs.next()) {
                return null;
            }
            String[] values = new String[rs.getMetaData().getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = rs.getString(i + 1);
            }
            return values;
        }
    }

    private static int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(sql, args)) {
            return st.executeUpdate();
        }
    }

    private static PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement st = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            st.setObject(i + 1, args[i]);
        }
        return st;
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV12 + "\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
