package com.bea.workshop.cmdline.scriptgen.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The named text templates of a class: the file &lt;SimpleName&gt;.templates beside the class,
 * where each template starts with a line "#template name". A name is looked up in the class's
 * file, then in its superclasses' files, so a subclass may replace a template.
 */
final class Templates {

	private static final String HEADER = "#template "; //$NON-NLS-1$
	private static final Map<Class<?>, Map<String, String>> CACHE = new ConcurrentHashMap<Class<?>, Map<String, String>>();

	private Templates() {
	}

	/**
	 * The template with {0}, {1}... replaced by the arguments, literally: nothing else in the
	 * text, Ant's ${...} say, is touched.
	 */
	static String resource(Class<?> cl, String name, Object... args) {
		for (Class<?> c = cl; c != null; c = c.getSuperclass()) {
			String text = CACHE.computeIfAbsent(c, Templates::read).get(name);
			if (text != null) {
				for (int i = 0; i < args.length; i++) {
					text = text.replace("{" + i + "}", String.valueOf(args[i])); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return text;
			}
		}
		throw new IllegalArgumentException("No template " + name + " for " + cl.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static Map<String, String> read(Class<?> c) {
		Map<String, String> templates = new HashMap<String, String>();
		try (InputStream in = c.getResourceAsStream(c.getSimpleName() + ".templates")) { //$NON-NLS-1$
			if (in == null) return templates;
			String name = null;
			StringBuilder text = new StringBuilder();
			for (String line : (new String(in.readAllBytes(), StandardCharsets.UTF_8) + '\n' + HEADER).split("\r?\n")) { //$NON-NLS-1$
				if (line.startsWith(HEADER)) {
					if (name != null) templates.put(name, text.toString().replaceFirst("^\\n+", "").stripTrailing()); //$NON-NLS-1$ //$NON-NLS-2$
					name = line.substring(HEADER.length()).trim();
					text.setLength(0);
				} else {
					text.append(line).append('\n');
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return templates;
	}
}
