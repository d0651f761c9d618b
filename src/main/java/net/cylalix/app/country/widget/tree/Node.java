/*
 * Holds one tree entry plus the links TreeListViewAdapter fills in. Parent and children are set
 * only by package code, and level, visibility and icon are derived from those links on each call
 * rather than stored.
 */
package net.cylalix.app.country.widget.tree;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.country.R;

/**
 * 树形列表的一个节点：id、父节点 id、所带的数据对象，以及展开状态和子节点。
 */
public class Node {

	private final Object id;
	private final Object pId;
	private final Object object;
	private boolean isExpand;
	private Node parent;
	private final List<Node> children = new ArrayList<Node>();

	public Node(Object id, Object pId, Object object) {
		this.id = id;
		this.pId = pId;
		this.object = object;
	}

	Object getId() {
		return id;
	}

	Object getpId() {
		return pId;
	}

	/** 所带的数据对象（如章节 bean）。 */
	public Object getObject() {
		return object;
	}

	/** 层级：根节点为 0。 */
	public int getLevel() {
		// Walks up the parent chain on each call, so a node two steps below a root returns 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpand() {
		return isExpand;
	}

	void setExpand(boolean expand) {
		isExpand = expand;
		// Collapsing cascades through the whole subtree, so reopening a node shows only its direct
		// children, all closed; expanding leaves children as they are.
		if (!expand) {
			for (Node child : children) {
				child.setExpand(false);
			}
		}
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	/** 展开/收起图标；叶子节点没有图标，返回 -1。 */
	public int getIcon() {
		if (isLeaf()) {
			return -1;
		}
		return isExpand ? R.drawable.expand_down : R.drawable.expand_right;
	}

	Node getParent() {
		return parent;
	}

	void setParent(Node parent) {
		this.parent = parent;
	}

	List<Node> getChildren() {
		return children;
	}

	/** 父节点都展开时本节点才显示。 */
	boolean isVisible() {
		// A grandchild is hidden if any ancestor is collapsed, even when its own parent is marked
		// expanded.
		return parent == null || (parent.isExpand() && parent.isVisible());
	}
}
