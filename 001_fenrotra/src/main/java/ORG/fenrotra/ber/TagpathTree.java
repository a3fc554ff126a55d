package ORG.fenrotra.ber;

/**
 * A set of tag paths such as "245/1" kept as a tree of fldids, searched with find(int) level by level.
 */
public class TagpathTree extends DataDir {

	public TagpathTree() {
		super(0, 0);
	}

	/** Adds the path; a path that is not numbers separated by '/' throws IllegalArgumentException. */
	public void add(String tagPath) {
		String[] parts = tagPath.trim().split("/", -1);
		DataDir node = this;
		for (int i = 0; i < parts.length; i++) {
			int id;
			try {
				id = Integer.parseInt(parts[i].trim());
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(parts[i]);
			}
			DataDir next = node.find(id);
			node = next != null ? next : node.add(id, 0);
		}
	}
}
