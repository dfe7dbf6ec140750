/*
 * Fills a named command template with parameters and each text paragraph, posts it as a chat
 * request to the model URL set in system properties, and returns the answers either in the result
 * map (sync) or through the first callback from a new thread (async). Every public call funnels
 * into run. run picks a conversation history from a shared map by ID, appends each question and
 * answer to it, and may report the joined answers to the document callback. template, fill and ask
 * are static package members so the side bar service reuses them.
 */
package kd.ai.gai.mservice;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;

/**
 * Runs command templates on the model at gai.llm.url.
 */
public class GaiPromptServiceImpl implements GaiPromptService, GaiPromptOpenAPIService {

	/**
	 * One counter serves both new history IDs and the async "longtime" value, so the two draw
	 * distinct numbers within one JVM.
	 */
	private static final AtomicLong IDS = new AtomicLong();
	/**
	 * Maps a history ID to the role/content messages exchanged so far; nothing in this class
	 * removes entries.
	 */
	private final Map<String, List<Map<String, String>>> histories = new ConcurrentHashMap<>();
	final GaiCallBackService callBack;
	final GaiPromptCallBackService promptCallBack;

	public GaiPromptServiceImpl(GaiCallBackService callBack, GaiPromptCallBackService promptCallBack) {
		this.callBack = callBack;
		this.promptCallBack = promptCallBack;
	}

	public Map<String, Object> asyncCall(Map<String, String> param, boolean isSaveDocument, long billPK, String cmdTemplateName, Map<String, String> text) {
		return run(null, isSaveDocument, cmdTemplateName, param, text, true);
	}

	public Map<String, Object> asyncCallUseHistoryMsg(Map<String, String> param, String historyID, boolean isSaveDocument, long billPK, String cmdTemplateName, Map<String, String> text) {
		// A null history ID is turned into "" here, so run allocates a new history instead of
		// keeping none.
		return run(historyID == null ? "" : historyID, isSaveDocument, cmdTemplateName, param, text, true);
	}

	public Map<String, Object> syncCall(long billPK, String cmdTemplateName, Map<String, String> param) {
		// A nonzero bill key turns saving on, and the text stays null, so only a "text" entry in
		// param can fill {text}, as in Map.of("text", "a").
		return syncCall(billPK != 0, cmdTemplateName, null, param);
	}

	public Map<String, Object> syncCallUseHistoryMsg(String historyID, long billPK, String cmdTemplateName, Map<String, String> param) {
		return syncCallUseHistoryMsg(historyID, billPK != 0, cmdTemplateName, null, param);
	}

	public Map<String, Object> syncCall(boolean isSaveDocument, String cmdTemplateName, String text, Map<String, String> param) {
		// The whole text becomes one paragraph under key "", so exactly one question is asked.
		return run(null, isSaveDocument, cmdTemplateName, param, Collections.singletonMap("", text), false);
	}

	public Map<String, Object> syncCallUseHistoryMsg(String historyID, boolean isSaveDocument, String cmdTemplateName, String text, Map<String, String> param) {
		return run(historyID == null ? "" : historyID, isSaveDocument, cmdTemplateName, param, Collections.singletonMap("", text), false);
	}

	/** historyID null keeps no history, empty starts one. */
	private Map<String, Object> run(String historyID, boolean save, String name, Map<String, String> param, Map<String, String> text, boolean async) {
		String template = template(null, name);
		// An empty ID becomes a fresh one such as "h1"; any other non-null ID is reused, and
		// computeIfAbsent creates its list on first use.
		String id = "".equals(historyID) ? "h" + IDS.incrementAndGet() : historyID;
		// Without an ID, the list still collects the exchange for the saved document, but later
		// questions are not sent it.
		List<Map<String, String>> kept = id == null ? new ArrayList<>() : histories.computeIfAbsent(id, k -> new ArrayList<>());
		Map<String, Object> result = new HashMap<>(id == null ? Map.of() : Map.of("historyID", id));
		Runnable job = () -> {
			ArrayList<Map<String, String>> modify = new ArrayList<>();
			List<String> answers = new ArrayList<>();
			text.forEach((index, paragraph) -> {
				// With an ID, each request carries the history, including answers to earlier
				// paragraphs of the same call: a history with one question and answer sends the
				// next question as message 3. Without an ID, each paragraph goes alone.
				List<Map<String, String>> messages = new ArrayList<>(id == null ? List.of() : kept);
				messages.add(Map.of("role", "user", "content", fill(template, param, paragraph)));
				String answer = ask(null, messages);
				// The question is recorded only after ask returns, so a failed request adds
				// nothing to the history and ends the loop.
				kept.add(messages.get(messages.size() - 1));
				kept.add(Map.of("role", "assistant", "content", answer));
				modify.add(Map.of("text", index, "answer", answer));
				answers.add(answer);
			});
			if (async)
				callBack.notify(modify);
			else
				result.put("answer", String.join("\n", answers));
			// && binds tighter, so this fires on save or on a "true" streamToDocument; only a save
			// puts the kept history JSON into the document.
			if (save || param != null && "true".equals(param.get("streamToDocument")))
				promptCallBack.notify(Map.of("modifyMsg", String.join("\n", answers), "toDocument", "true", "document", save ? JSON.toJSONString(kept) : ""));
		};
		// Async returns at once with "longtime" (and any history ID) while a new thread asks; an
		// exception there ends that thread without a callback.
		if (async) {
			result.put("longtime", IDS.incrementAndGet());
			new Thread(job).start();
		} else
			job.run();
		return result;
	}

	static String template(String dir, String name) {
		// With no directory the template comes from the classpath under /cmdtemplate, otherwise
		// from dir/name.txt; a missing resource, a missing file or a read error all end in
		// IllegalArgumentException.
		try (InputStream in = dir == null ? GaiPromptServiceImpl.class.getResourceAsStream("/cmdtemplate/" + name + ".txt")
				: new FileInputStream(dir + "/" + name + ".txt")) {
			if (in != null)
				return new String(in.readAllBytes(), "UTF-8");
		} catch (IOException e) {
		}
		throw new IllegalArgumentException("unknown command template: " + name);
	}

	static String fill(String template, Map<String, String> param, String text) {
		// Parameters replace their {key} placeholders first, so {text} can also come from a
		// parameter; a null text leaves any remaining {text} untouched.
		if (param != null)
			for (String key : param.keySet())
				template = template.replace("{" + key + "}", param.get(key));
		return text == null ? template : template.replace("{text}", text);
	}

	static String ask(String model, List<Map<String, String>> messages) {
		try {
			// URL and default model are read from system properties on each call, so changing them
			// affects the next request.
			URLConnection connection = new URL(System.getProperty("gai.llm.url")).openConnection();
			// Enabling output lets the connection send a body; an HTTP connection then sends POST
			// instead of GET.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.getOutputStream().write(JSON.toJSONBytes(Map.of("model", model == null ? System.getProperty("gai.llm.model") : model, "messages", messages)));
			// Only the first choice's message content is taken from the JSON reply.
			return JSON.parseObject(new String(connection.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("choices").getJSONObject(0).getJSONObject("message").getString("content");
		} catch (IOException e) {
			// Wrapping I/O failures as unchecked lets the side bar record them through its
			// RuntimeException handler.
			throw new IllegalStateException(e);
		}
	}
}
