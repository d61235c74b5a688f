package it.misator.we;

import static it.misator.we.ExampleServer.get;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PipelineTest {

	@Test
	public void dispatchRendersTheControllerScreen() throws Exception {
		String page = get("/app/home/index");
		System.out.println(page);
		assertTrue(page, page.contains("id=\"home\""));
	}
}
