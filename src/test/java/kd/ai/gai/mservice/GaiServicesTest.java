/*
 * Exercises both services against a local echo model server whose reply shows the model, the
 * message count and the last content sent, so each assertion reveals how much history went out.
 * Both callbacks feed one queue; next takes the following notification, or null after five
 * seconds.
 */
package kd.ai.gai.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import llm.LlmServer;

public class GaiServicesTest {

	final BlockingQueue<Object> calls = new LinkedBlockingQueue<>();
	final GaiPromptServiceImpl service = new GaiPromptServiceImpl(calls::add, calls::add);

	@Before
	public void startModel() throws Exception {
		// Port 0 picks a free port, and resetting the properties before every test undoes the side
		// bar test's redirect.
		System.setProperty("gai.llm.url", "http://127.0.0.1:" + LlmServer.start(0).getAddress().getPort());
		System.setProperty("gai.llm.model", "m");
	}

	Map<?, ?> next() throws Exception {
		return (Map<?, ?>) calls.poll(5, TimeUnit.SECONDS);
	}

	@Test(expected = IllegalArgumentException.class)
	public void syncCallsSaveKeepHistoryAndRefuseUnknownTemplates() throws Exception {
		// Bill key 7 turns saving on, so the document callback receives the saved history JSON
		// with its assistant entry.
		assertEquals(Map.of("answer", "m #1: 润色下面这段文字：a"), service.syncCall(7, "polish", Map.of("text", "a")));
		assertTrue(next().toString().contains("assistant"));
		Object id = service.syncCallUseHistoryMsg(null, false, "polish", "a", Map.of("streamToDocument", "true")).get("historyID");
		assertEquals(Map.of("modifyMsg", "m #1: 润色下面这段文字：a", "toDocument", "true", "document", ""), next());
		// The history now holds one question and answer, so the new question goes out as message
		// 3.
		assertEquals(Map.of("answer", "m #3: 润色下面这段文字：b", "historyID", id), service.syncCallUseHistoryMsg((String) id, false, "polish", "b", null));
		// No template named "nope" exists, so this raises the expected IllegalArgumentException.
		service.syncCall(false, "nope", "a", null);
	}

	@Test
	public void asyncCallAnswersEachParagraph() throws Exception {
		// TreeMap fixes the paragraph order, and without a history ID each paragraph is sent
		// alone, so both answers say #1.
		assertTrue(service.asyncCall(null, false, 0, "polish", new TreeMap<>(Map.of("1", "x", "2", "y"))).containsKey("longtime"));
		assertEquals(List.of(Map.of("text", "1", "answer", "m #1: 润色下面这段文字：x"), Map.of("text", "2", "answer", "m #1: 润色下面这段文字：y")), calls.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void sideBarAnswersThenFailsWithoutModel() throws Exception {
		GaiServiceImpl sideBar = new GaiServiceImpl(service);
		sideBar.sideBarInit("side", Files.writeString(Files.createTempDirectory("gai").resolve("ask.txt"), "问{q}").getParent().toString());
		Map<String, String> bill = Map.of("q", "x", "parentBillNo", "B", "parentBillID", "9");
		sideBar.startProcessInSideBar(1, "ask", bill);
		assertEquals(Map.of("modifyMsg", "side #1: 问x", "toDocument", "false", "document", ""), next());
		sideBar.selectProcessInSideBar(1, "B", "9");
		assertEquals("finished", next().get("modifyMsg"));
		// The test expects nothing to listen on port 1, so the next process should fail; the loop
		// polls until its state leaves "running".
		System.setProperty("gai.llm.url", "http://127.0.0.1:1");
		sideBar.startProcessInSideBar(2, "ask", bill);
		Object state;
		do
			sideBar.selectProcessInSideBar(2, "B", "9");
		while ((state = next().get("modifyMsg")).equals("running"));
		assertTrue(state.toString().startsWith("failed: "));
	}
}
