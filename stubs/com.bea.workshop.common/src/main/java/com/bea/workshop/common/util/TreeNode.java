package com.bea.workshop.common.util;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's tree of named nodes with attributes. The tree is written as XML with one
 * element per node, &lt;node name="..."&gt;, so that any name, a JVM's "type/name" say, stays
 * well-formed; attribute values are written through toString().
 */
public final class TreeNode {

	private final String name;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	private final List<TreeNode> children = new ArrayList<TreeNode>();

	public TreeNode(String name) {
		this.name = name;
	}

	/** Creates the node as the last child of parent. */
	public TreeNode(String name, TreeNode parent) {
		this(name);
		parent.addChildNode(this);
	}

	public void addChildNode(TreeNode child) {
		children.add(child);
	}

	public void setAttribute(String attribute, Object value) {
		attributes.put(attribute, value);
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public List<TreeNode> getChildNodes() {
		return children;
	}

	public void write(Writer writer) throws IOException {
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		write(writer, ""); //$NON-NLS-1$
	}

	private void write(Writer writer, String indent) throws IOException {
		writer.write(indent + "<node name=\"" + escape(name) + '"'); //$NON-NLS-1$
		for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
			writer.write(' ' + attribute.getKey() + "=\"" + escape(String.valueOf(attribute.getValue())) + '"'); //$NON-NLS-1$
		}
		if (children.isEmpty()) {
			writer.write("/>\n"); //$NON-NLS-1$
			return;
		}
		writer.write(">\n"); //$NON-NLS-1$
		for (TreeNode child : children) {
			child.write(writer, indent + "  "); //$NON-NLS-1$
		}
		writer.write(indent + "</node>\n"); //$NON-NLS-1$
	}

	private static String escape(String s) {
		StringBuilder buf = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': buf.append("&amp;"); break; //$NON-NLS-1$
				case '<': buf.append("&lt;"); break; //$NON-NLS-1$
				case '>': buf.append("&gt;"); break; //$NON-NLS-1$
				case '"': buf.append("&quot;"); break; //$NON-NLS-1$
				default: buf.append(c < ' ' ? "&#" + (int) c + ';' : String.valueOf(c)); //$NON-NLS-1$
			}
		}
		return buf.toString();
	}
}
