/*
 * Stand-in for the supervisor unit's web server, which serves the applet page and the CGI
 * programs that Dew calls. The real unit commands the site's devices and can't be had here; this
 * one only serves the pages of stubs/www, the texts of stubs/lang and the files of a data folder,
 * on the JDK's HTTP server. Usage: java SupervisorServer <port> <data folder>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupervisorServer
{
	/** How long a lock holds without a refresh. */
	static final long LOCK_MILLIS = 3 * 60 * 1000;
	static final File STUBS = new File("stubs");
	/** Colour codes of the log table: high byte foreground, low byte background. */
	static final int CLR_DATE = 0x000B, CLR_COMMAND = 0x000D, CLR_MATH = 0x0104;

	final File data;
	final HttpServer http;
	String lockUser;
	long lockTime;

	public SupervisorServer(int port, File data) throws IOException
	{
		this.data = data;
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", ex -> answer(ex, page(ex.getRequestURI().getPath())));
		http.createContext("/cgi-bin/getlang.cgi", ex -> answer(ex, lang(body(ex))));
		http.createContext("/cgi-bin/dew_lock.cgi", ex -> answer(ex, lock(body(ex).trim())));
		http.createContext("/cgi-bin/dew_load.cgi", ex -> answer(ex, read(new File(data, firstLine(body(ex))))));
		http.createContext("/cgi-bin/dew_save.cgi", ex -> answer(ex, save(ex.getRequestBody().readAllBytes())));
		http.createContext("/cgi-bin/superv_makelog.cgi", ex -> answer(ex, log(query(ex.getRequestURI().getRawQuery()))));
		http.start();
	}

	public void stop()
	{
		http.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		new SupervisorServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("SupervisorServer on port " + args[0] + ", data in " + args[1]);
	}

	static String body(HttpExchange ex) throws IOException
	{
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static void answer(HttpExchange ex, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", ex.getRequestURI().getPath().endsWith(".html") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(bytes);
		}
	}

	static String firstLine(String body)
	{
		int nl = body.indexOf('\n');
		return new File((nl < 0 ? body : body.substring(0, nl)).trim()).getName();
	}

	static String read(File file) throws IOException
	{
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	static Map<String, String> query(String raw)
	{
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) for (String pair : raw.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return q;
	}

	String page(String path) throws IOException
	{
		return read(new File(STUBS, "www/" + new File(path).getName()));
	}

	/** LANGTEXT=lang|section|KEY|KEY|...: one line per key, from stubs/lang/lang.txt or en.txt. */
	String lang(String body) throws IOException
	{
		String[] words = body.substring(body.indexOf('=') + 1).trim().split("\\|");
		File file = new File(STUBS, "lang/" + new File(words[0]).getName() + ".txt");
		if (!file.isFile()) file = new File(STUBS, "lang/en.txt");
		Map<String, String> texts = new HashMap<String, String>();
		for (String line : read(file).split("\n"))
		{
			int eq = line.indexOf('=');
			if (eq > 0) texts.put(line.substring(0, eq), line.substring(eq + 1).trim());
		}
		StringBuilder out = new StringBuilder();
		for (int i = 2; i < words.length; i++)
			out.append(texts.getOrDefault(words[i], words[i])).append('\n');
		return out.toString();
	}

	/** op USER|FROM|FROMNAME: L lock or refresh, U unlock, R and X a reader coming or going. */
	synchronized String lock(String body) throws IOException
	{
		char op = body.charAt(0);
		String user = body.substring(1).split("\\|", -1)[0];
		String saved = read(new File(data, "dewmodify")).trim();
		String time = "TIME=" + (saved.isEmpty() ? "0" : saved);
		boolean held = lockUser != null && System.currentTimeMillis() - lockTime < LOCK_MILLIS;
		if (op == 'L')
		{
			if (held && !lockUser.equals(user)) return "LOCK|" + lockUser + "|" + time + "\n";
			lockUser = user;
			lockTime = System.currentTimeMillis();
		}
		else if (op == 'U' && held && lockUser.equals(user)) lockUser = null;
		return "OK|" + time + "\n";
	}

	/** First line the file name, the rest its content. */
	String save(byte[] body) throws IOException
	{
		int nl = 0;
		while (nl < body.length && body[nl] != '\n') nl++;
		Files.write(new File(data, firstLine(new String(body, 0, nl, StandardCharsets.UTF_8))).toPath(), Arrays.copyOfRange(body, Math.min(nl + 1, body.length), body.length));
		return "OK\n";
	}

	/** The records of dewlog (seconds|kind|device|text) that the query asks for. */
	String log(Map<String, String> q) throws IOException
	{
		long from = Long.parseLong(q.getOrDefault("GSTART", "0"));
		long to = Long.parseLong(q.getOrDefault("GEND", "" + Long.MAX_VALUE));
		int how = Integer.parseInt(q.getOrDefault("HOWLOG", "3"));
		int max = Integer.parseInt(q.getOrDefault("NREC", "10000"));
		List<String[]> rows = new ArrayList<String[]>();
		boolean cut = false;
		for (String line : read(new File(data, "dewlog")).split("\n"))
		{
			String[] f = line.trim().split("\\|", 4);
			if (f.length < 4) continue;
			long t = Long.parseLong(f[0]);
			boolean wanted = f[1].equals("C") ? (how & 1) != 0 : (how & 2) != 0;
			if (t < from || t > to || !wanted) continue;
			if (rows.size() == max) cut = true;
			else rows.add(f);
		}
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		StringBuilder out = new StringBuilder();
		if (q.containsKey("SMAL"))
		{
			out.append(rows.size()).append("|0|3|Date and time|Device|Event\n");
			out.append(cut ? "Only the first " + max + " records are shown" : "").append('\n');
			for (String[] f : rows)
			{
				int clr = f[1].equals("C") ? CLR_COMMAND : CLR_MATH;
				out.append(format.format(new Date(Long.parseLong(f[0]) * 1000))).append('|').append(CLR_DATE);
				out.append('|').append(f[2]).append('|').append(clr).append('|').append(f[3]).append('|').append(clr).append('\n');
			}
		}
		else
		{
			out.append("<html><body><table border=1>\n<tr><th>Date and time</th><th>Device</th><th>Event</th></tr>\n");
			for (String[] f : rows)
				out.append("<tr><td>").append(format.format(new Date(Long.parseLong(f[0]) * 1000))).append("</td><td>").append(f[2]).append("</td><td>").append(f[3]).append("</td></tr>\n");
			out.append("</table></body></html>\n");
		}
		return out.toString();
	}
}
