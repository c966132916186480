/*
 * Test helper that swaps System.out and System.err for in-memory print streams while a main method
 * runs, then decodes both captures with the platform's default charset.
 */
package jp.drarito.bps.client.cypto;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;

/**
 * Runs a main method in this JVM and keeps what it prints to System.out and System.err.
 */
final class ConsoleCapture {

	String out;
	String err;

	interface Main {
		void run() throws Exception;
	}

	static ConsoleCapture run(Main main) throws Exception {
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try {
			main.run();
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		ConsoleCapture capture = new ConsoleCapture();
		capture.out = out.toString(Charset.defaultCharset().name());
		capture.err = err.toString(Charset.defaultCharset().name());
		return capture;
	}
}
