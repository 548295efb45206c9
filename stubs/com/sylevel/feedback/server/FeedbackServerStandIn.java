/*
 * STAND-IN for the feedback server that the workers post to (the real one is outside the app): a small local
 * HTTP server (the JDK's own). It takes the feedback (POST /feedback, {"feedback": [...]}), the app log
 * (POST /log, {"log": [...]}) and file uploads (POST /upload, multipart form data with a file part), keeps what
 * it receives for its caller to read, and answers {"success":true}, or {"success":false} for a body it cannot read.
 * Started from the shell by main (port 8765 by default, as the app's api_*_url string resources name).
 */
package com.sylevel.feedback.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackServerStandIn
{
	public static final int DEFAULT_PORT = 8765;

	/** A file that reached the server, with the form fields posted along with it. */
	public static class Upload
	{
		public final Map<String, String> fields;
		public final String fileName;
		public final byte[] content;

		Upload(Map<String, String> fields, String fileName, byte[] content)
		{
			this.fields = fields;
			this.fileName = fileName;
			this.content = content;
		}
	}

	private final HttpServer server;
	private final List<String> feedback = new CopyOnWriteArrayList<>();
	private final List<String> logEntries = new CopyOnWriteArrayList<>();
	private final List<Upload> uploads = new CopyOnWriteArrayList<>();

	public FeedbackServerStandIn(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/feedback", exchange -> answer(exchange, readEntries(exchange, "feedback", feedback)));
		server.createContext("/log", exchange -> answer(exchange, readEntries(exchange, "log", logEntries)));
		server.createContext("/upload", exchange -> answer(exchange, readUpload(exchange)));
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new FeedbackServerStandIn(port).start();
		System.out.println("Feedback server stand-in on http://127.0.0.1:" + port + "/ (feedback, log, upload)");
	}

	public FeedbackServerStandIn start()
	{
		server.start();
		return this;
	}

	public void stop()
	{
		server.stop(0);
	}

	/** The feedback entries received, each as its JSON text. */
	public List<String> getFeedback()
	{
		return feedback;
	}

	/** The log entries received, each as its JSON text. */
	public List<String> getLogEntries()
	{
		return logEntries;
	}

	public List<Upload> getUploads()
	{
		return uploads;
	}

	/** Keeps each element of the JSON array under key; false when the body holds no such array. */
	protected boolean readEntries(HttpExchange exchange, String key, List<String> into) throws IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try
		{
			for (JsonElement entry : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray(key))
			{
				into.add(entry.toString());
			}
			return true;
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}

	/** Keeps the file part and the form fields of a multipart body; false when it has no file part. */
	protected boolean readUpload(HttpExchange exchange) throws IOException
	{
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		// ISO-8859-1 keeps every byte as one char, so the file's bytes come back unchanged
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		if (at < 0)
		{
			return false;
		}
		Map<String, String> fields = new HashMap<>();
		String fileName = null;
		byte[] content = null;
		for (String part : body.split(Pattern.quote("--" + type.substring(at + 9))))
		{
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0)
			{
				continue; // the preamble and the closing "--"
			}
			String head = part.substring(0, headEnd);
			// the part ends with the CRLF that comes before the next boundary
			byte[] bytes = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
			String name = attribute(head, "name");
			String partFileName = attribute(head, "filename");
			if (partFileName != null)
			{
				fileName = partFileName;
				content = bytes;
			}
			else if (name != null)
			{
				fields.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
		if (content == null)
		{
			return false;
		}
		uploads.add(new Upload(fields, fileName, content));
		return true;
	}

	private static String attribute(String head, String key)
	{
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static void answer(HttpExchange exchange, boolean success) throws IOException
	{
		System.out.println("feedback server: " + exchange.getRequestURI() + (success ? " stored" : " refused"));
		byte[] answer = ("{\"success\":" + success + "}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(answer);
		}
	}
}
