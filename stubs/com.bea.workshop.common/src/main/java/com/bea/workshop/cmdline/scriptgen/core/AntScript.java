package com.bea.workshop.cmdline.scriptgen.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's script text: lines with marker lines, such as "@targets", where
 * fragments are inserted. A marker stays for later inserts, so fragments come in the order they
 * were inserted; markers left over are dropped from toString().
 */
public final class AntScript {

	private static final Pattern MARKER = Pattern.compile("\\s*@[\\w.]+\\s*"); //$NON-NLS-1$

	private final List<String> lines;

	public AntScript(String text) {
		lines = new ArrayList<String>(Arrays.asList(text.split("\r?\n", -1))); //$NON-NLS-1$
	}

	public void insert(String marker, String text) {
		insert(marker, text, 0);
	}

	/**
	 * Inserts the text's lines before the marker line, each indented by the given number of
	 * spaces.
	 *
	 * @throws IllegalArgumentException when the script has no such marker
	 */
	public void insert(String marker, String text, int indent) {
		int at = -1;
		for (int i = 0; i < lines.size() && at < 0; i++) {
			if (lines.get(i).trim().equals(marker)) at = i;
		}
		if (at < 0) {
			throw new IllegalArgumentException("No marker " + marker); //$NON-NLS-1$
		}
		List<String> inserted = new ArrayList<String>();
		for (String line : text.split("\r?\n", -1)) { //$NON-NLS-1$
			inserted.add(line.length() == 0 ? line : " ".repeat(indent) + line); //$NON-NLS-1$
		}
		lines.addAll(at, inserted);
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		for (String line : lines) {
			if (!MARKER.matcher(line).matches()) {
				buf.append(line).append('\n');
			}
		}
		return buf.toString().replaceAll("\n+$", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
