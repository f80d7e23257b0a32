// Stand-in for the Finance RAG server, for the app's tests and start command: no language model runs,
// answers are assembled from retrieved text. Protocol: JSON bodies (UTF-8). Calls other than POST /login
// need "Authorization: Bearer <token>", else 401. Errors: non-2xx status, {"detail":"<message for a person>"}.
// POST /login {"username"(email),"password"} -> {"access_token"}; else 401 "Incorrect username or password"
// GET /documents -> {"documents":[{"file_name","source","chunk_count","is_owner"}]}: own and shared
// POST /documents multipart: "file" (filename, PDF) + "source" (text) -> the document. Page text is cut in
//   chunks of <= 60 words; unreadable or no text -> 400. The owner re-uploading a file_name replaces it.
// DELETE /documents/{file_name, URL-encoded} -> {"deleted":"<file_name>"}; not owner or unknown -> 404
// GET /documents/{file_name}/shares -> {"shares":[{"email"}]}; owner only, else 404
// POST /share, POST /unshare {"file_name","user_email"} -> {}; not own document/unknown account -> 404
// GET /chats -> {"chats":[{"id":<long>,"title"}]}: own, newest first
// GET /chats/{id} -> {"id","title","messages":[{"role":"user"|"assistant","content","sources"}]} or 404
// POST /generate {"query","top_n","chat_id"(null: new)} -> text/event-stream, each event "data: <json>\n\n":
//   {"type":"chat","chat_id"}, {"type":"token","text"}..., {"type":"sources","sources":[{"file_name",
//   "page"(1-based),"text"(chunk)}]}, {"type":"done"}. Bad chat_id -> 404 first. New chat title = query
//   (cut to 60). The question and the answer (with sources) are kept in the chat.
// Retrieval: chunk score = number of distinct query words (lowercase letter/digit runs of 3+) in it, over
//   own and shared documents; sources = top_n chunks scoring > 0, best first. Answer: "From your
//   documents:" + " [i] <source i's sentence with most query words>"; no match: says so, no sources.
// Run: java -cp <pdfbox jars> stubs/FinanceServer.java PORT email:password [email:password ...]
import static java.nio.charset.StandardCharsets.*;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;

public class FinanceServer {
  static class M extends LinkedHashMap<String, Object> {} // a JSON object
  static class Err extends RuntimeException { int code; Err(int c, String m) { super(m); code = c; } }
  static class Chat { long id; String owner, title; List<M> messages = new ArrayList<>(); }
  static class Doc {
    String owner, name, source;
    List<M> chunks = new ArrayList<>();
    Set<String> shares = new TreeSet<>();
    boolean sees(String u) { return owner.equals(u) || shares.contains(u); }
    M json(String u) { return o("file_name", name, "source", source, "chunk_count", chunks.size(), "is_owner", owner.equals(u)); }
  }
  Map<String, String> users = new HashMap<>(), tokens = new HashMap<>();
  List<Doc> docs = new ArrayList<>();
  List<Chat> chats = new ArrayList<>();

  public static HttpServer start(int port, String... accounts) throws IOException {
    FinanceServer f = new FinanceServer();
    for (String a : accounts) f.users.put(a.split(":", 2)[0], a.split(":", 2)[1]);
    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    s.createContext("/", f::handle);
    s.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    s.start();
    return s;
  }

  public static void main(String[] a) throws IOException {
    System.out.println("http://127.0.0.1:" + start(Integer.parseInt(a[0]), Arrays.copyOfRange(a, 1, a.length)).getAddress().getPort());
  }

  void handle(HttpExchange x) throws IOException {
    String p = x.getRequestURI().getRawPath(), k = x.getRequestMethod() + " " + p.replaceAll("^/(documents|chats)/[^/]+", "/$1/*");
    Object r;
    int code = 200;
    try {
      byte[] b = x.getRequestBody().readAllBytes();
      synchronized (this) { // a stream's events are made here, and written after, unlocked
        String u = tokens.get(("" + x.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", ""));
        if (u == null && !k.equals("POST /login")) throw new Err(401, "Please sign in");
        r = k.equals("POST /generate") ? generate(json(b), u) : w(route(k, p, b, u));
      }
    } catch (Err e) { code = e.code; r = w(o("detail", e.getMessage())); }
    catch (RuntimeException e) { code = 400; r = w(o("detail", "Bad request: " + e)); }
    byte[] o = r instanceof String s ? s.getBytes(UTF_8) : null;
    x.getResponseHeaders().set("Content-Type", o != null ? "application/json" : "text/event-stream");
    x.sendResponseHeaders(code, o != null ? o.length : 0);
    if (o != null) x.getResponseBody().write(o);
    else for (Object e : (List<?>) r) { x.getResponseBody().write(("data: " + w(e) + "\n\n").getBytes(UTF_8)); x.getResponseBody().flush(); }
    x.close();
  }

  M route(String k, String p, byte[] b, String u) {
    String[] s = p.split("/");
    String n = s.length > 2 ? URLDecoder.decode(s[2].replace("+", "%2B"), UTF_8) : "";
    M j = k.matches("POST /(login|share|unshare)") ? json(b) : null;
    switch (k) {
      case "POST /login":
        Object pw = users.get(j.get("username"));
        if (pw == null || !pw.equals(j.get("password"))) throw new Err(401, "Incorrect username or password");
        String t = UUID.randomUUID().toString();
        tokens.put(t, (String) j.get("username"));
        return o("access_token", t);
      case "GET /documents": return o("documents", docs.stream().filter(d -> d.sees(u)).map(d -> d.json(u)).toList());
      case "POST /documents": return upload(b, u);
      case "DELETE /documents/*": docs.remove(own(u, n)); return o("deleted", n);
      case "GET /documents/*/shares": return o("shares", own(u, n).shares.stream().map(e -> o("email", e)).toList());
      case "POST /share", "POST /unshare":
        Set<String> shares = own(u, j.get("file_name")).shares;
        String e = (String) j.get("user_email");
        if (!users.containsKey(e)) throw new Err(404, "No account with that email");
        if (k.endsWith("/share")) shares.add(e); else shares.remove(e);
        return o();
      case "GET /chats":
        List<M> l = new ArrayList<>();
        for (Chat c : chats) if (c.owner.equals(u)) l.add(0, o("id", c.id, "title", c.title));
        return o("chats", l);
      case "GET /chats/*": Chat c = chat(u, n); return o("id", c.id, "title", c.title, "messages", c.messages);
    }
    throw new Err(404, "Not found");
  }

  Doc own(String u, Object n) {
    for (Doc d : docs) if (d.owner.equals(u) && d.name.equals(n)) return d;
    throw new Err(404, "Document not found");
  }

  Chat chat(String u, String id) {
    for (Chat c : chats) if (c.owner.equals(u) && id.equals("" + c.id)) return c;
    throw new Err(404, "Chat not found");
  }

  M upload(byte[] b, String u) {
    String all = new String(b, ISO_8859_1), bound = Pattern.quote(all.substring(0, all.indexOf("\r\n")));
    Matcher m = Pattern.compile("name=\"(\\w+)\"(; filename=\"(.*?)\")?.*?\r\n\r\n(.*?)\r\n" + bound, Pattern.DOTALL).matcher(all);
    Doc d = new Doc();
    d.owner = u;
    byte[] pdf = null;
    while (m.find())
      if (m.group(1).equals("source")) d.source = utf(m.group(4));
      else if (m.group(3) != null) { d.name = utf(m.group(3)); pdf = m.group(4).getBytes(ISO_8859_1); }
    if (pdf == null || d.source == null) throw new Err(400, "Send the parts \"file\" (a PDF) and \"source\"");
    try (var p = Loader.loadPDF(pdf)) {
      var t = new PDFTextStripper();
      for (int g = 1; g <= p.getNumberOfPages(); g++) {
        t.setStartPage(g);
        t.setEndPage(g);
        for (Matcher c = Pattern.compile("\\S+(\\s+\\S+){0,59}").matcher(t.getText(p)); c.find(); )
          d.chunks.add(o("file_name", d.name, "page", g, "text", c.group().replaceAll("\\s+", " ")));
      }
    } catch (IOException e) { throw new Err(400, "Could not read the PDF: " + e.getMessage()); }
    if (d.chunks.isEmpty()) throw new Err(400, "No text found in the PDF");
    docs.removeIf(e -> e.owner.equals(u) && e.name.equals(d.name));
    docs.add(d);
    return d.json(u);
  }

  List<M> generate(M j, String u) { // returns the events to stream
    String q = (String) j.get("query"), a = "From your documents:";
    Set<String> qw = words(q);
    Chat c = j.get("chat_id") instanceof Number v ? chat(u, "" + v.longValue()) : new Chat();
    List<M> ev = new ArrayList<>(), src = docs.stream().filter(d -> d.sees(u)).flatMap(d -> d.chunks.stream()).filter(t -> score(t, qw) > 0)
        .sorted(Comparator.comparingInt(t -> -score(t, qw))).limit(((Number) j.get("top_n")).intValue()).toList();
    for (int i = 0; i < src.size(); i++) a += " [" + (i + 1) + "] " + best((String) src.get(i).get("text"), qw);
    if (src.isEmpty()) a = "Nothing in your documents matches your question.";
    if (c.owner == null) { c.id = chats.size() + 1; c.owner = u; c.title = q.substring(0, Math.min(60, q.length())); chats.add(c); }
    c.messages.add(o("role", "user", "content", q, "sources", List.of()));
    c.messages.add(o("role", "assistant", "content", a, "sources", src));
    ev.add(o("type", "chat", "chat_id", c.id));
    for (String t : a.split("(?<= )")) ev.add(o("type", "token", "text", t));
    ev.add(o("type", "sources", "sources", src));
    ev.add(o("type", "done"));
    return ev;
  }

  static Set<String> words(String s) {
    Set<String> r = new HashSet<>();
    for (Matcher m = Pattern.compile("[\\p{L}\\p{N}]{3,}").matcher(s.toLowerCase()); m.find(); ) r.add(m.group());
    return r;
  }

  static int score(Object s, Set<String> q) { // s: a chunk or a sentence
    return (int) words(s instanceof M m ? (String) m.get("text") : (String) s).stream().filter(q::contains).count();
  }

  static String best(String t, Set<String> q) {
    String b = t.substring(0, Math.min(200, t.length()));
    int m = 0;
    for (String s : t.split("(?<=[.!?])\\s+")) if (score(s, q) > m) { m = score(s, q); b = s; }
    return b;
  }

  static String utf(String s) { return new String(s.getBytes(ISO_8859_1), UTF_8); }

  static M o(Object... kv) {
    M m = new M();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  static String w(Object o) { // JSON writer
    if (o instanceof Map<?, ?> m) return m.entrySet().stream().map(e -> w(e.getKey()) + ":" + w(e.getValue())).collect(Collectors.joining(",", "{", "}"));
    if (o instanceof Collection<?> l) return l.stream().map(FinanceServer::w).collect(Collectors.joining(",", "[", "]"));
    if (!(o instanceof String s)) return "" + o;
    StringBuilder b = new StringBuilder("\"");
    for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : "" + c);
    return b + "\"";
  }

  static M json(byte[] b) { return (M) new J(new String(b, UTF_8)).v(); }

  static class J { // minimal, lenient JSON reader
    String s;
    int i;
    J(String s) { this.s = s; }
    char c() { while (s.charAt(i) <= ' ') i++; return s.charAt(i); }
    Object v() {
      char c = c();
      if (c == '{' || c == '[') {
        M m = new M();
        List<Object> l = new ArrayList<>();
        for (i++; c() != '}' && c() != ']'; i += c() == ',' ? 1 : 0)
          if (c == '[') l.add(v()); else { String k = (String) v(); c(); i++; m.put(k, v()); }
        i++;
        return c == '[' ? l : m;
      }
      if (c == '"') {
        StringBuilder b = new StringBuilder();
        for (char d; (d = s.charAt(++i)) != '"'; b.append(d))
          if (d == '\\') {
            int e = "btnfr".indexOf(d = s.charAt(++i));
            d = e >= 0 ? "\b\t\n\f\r".charAt(e) : d == 'u' ? (char) Integer.parseInt(s.substring(i + 1, (i += 4) + 1), 16) : d;
          }
        i++;
        return b.toString();
      }
      int j = i;
      while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
      String t = s.substring(j, i);
      return t.equals("null") ? null : t.matches("true|false") ? (Object) Boolean.valueOf(t) : Double.valueOf(t);
    }
  }
}
