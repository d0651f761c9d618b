/*
 * Turns a flat list of records into Node objects by reflection, links them into a tree, and lays
 * the tree out depth-first. A filtered copy holding only the visible nodes feeds the ListView. The
 * full list stays fixed after construction; each click toggles one node, rebuilds the visible list
 * from the full one, and refreshes the view. Subclasses supply only the row views, through
 * getConvertView.
 */
package net.cylalix.app.country.widget.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表适配器：datas 的每个元素以字段 _id、parentId、bean 给出节点 id、父节点 id 和数据对象，
 * 按父子关系排成树（父节点在前，子节点紧随其后），只显示父节点都已展开的节点。
 * 点一行展开/收起该节点，再通知 OnTreeNodeClickListener。
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	protected LayoutInflater mInflater;
	/** 全部节点（按树的先序排列） */
	private final List<Node> mAllNodes;
	/** 当前显示的节点 */
	private List<Node> mNodes;
	private OnTreeNodeClickListener onTreeNodeClickListener;

	/**
	 * @param defaultExpandLevel 层级小于它的节点默认展开（0 为全部收起）
	 */
	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		mInflater = LayoutInflater.from(context);
		mAllNodes = buildSortedNodes(datas, defaultExpandLevel);
		mNodes = filterVisibleNodes(mAllNodes);
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions count header views, so those are subtracted first; a click on
				// a header or footer falls outside the node range and is ignored.
				position -= ((ListView) parent).getHeaderViewsCount();
				if (position < 0 || position >= mNodes.size()) {
					return;
				}
				Node node = mNodes.get(position);
				// The node is read before toggling because expandOrCollapse replaces mNodes. The
				// position stays valid for the listener, since only rows below the clicked node
				// change.
				expandOrCollapse(position);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
		onTreeNodeClickListener = listener;
	}

	/** 展开或收起 position 处的节点（叶子节点不变）。 */
	private void expandOrCollapse(int position) {
		Node node = mNodes.get(position);
		if (!node.isLeaf()) {
			node.setExpand(!node.isExpand());
			// Rebuilt from the full pre-order list, so visible rows keep tree order without any
			// insertion logic.
			mNodes = filterVisibleNodes(mAllNodes);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Node getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getConvertView(mNodes, mNodes.get(position), position, convertView, parent);
	}

	public abstract View getConvertView(List<Node> mNodes, Node node, int position, View convertView,
			ViewGroup parent);

	/**
	 * Works in three passes: wrap each record as a Node, link every child to its parent, then emit
	 * each root followed by its subtree in pre-order. Null datas yields an empty list.
	 */
	private static <T> List<Node> buildSortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		if (datas != null) {
			for (T t : datas) {
				nodes.add(new Node(readField(t, "_id"), readField(t, "parentId"), readField(t, "bean")));
			}
		}
		// The scan is quadratic, and the first node whose id equals the child's parentId wins. A
		// node whose parentId is null or matches no id stays a root. Ids are compared with
		// equals(), so an Integer parentId never matches a Long id.
		for (Node child : nodes) {
			for (Node parent : nodes) {
				if (parent != child && child.getpId() != null && child.getpId().equals(parent.getId())) {
					child.setParent(parent);
					parent.getChildren().add(child);
					break;
				}
			}
		}
		// Roots and siblings keep the order they had in datas.
		List<Node> sorted = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.getParent() == null) {
				addSubtree(sorted, node, defaultExpandLevel);
			}
		}
		return sorted;
	}

	private static void addSubtree(List<Node> target, Node node, int defaultExpandLevel) {
		// getLevel() relies on the parent links set above. Example: defaultExpandLevel 1 expands
		// only roots, so level-1 rows show and their children start hidden; 0 expands nothing.
		if (node.getLevel() < defaultExpandLevel) {
			node.setExpand(true);
		}
		target.add(node);
		for (Node child : node.getChildren()) {
			addSubtree(target, child, defaultExpandLevel);
		}
	}

	private static List<Node> filterVisibleNodes(List<Node> all) {
		List<Node> visible = new ArrayList<Node>();
		for (Node node : all) {
			if (node.isVisible()) {
				visible.add(node);
			}
		}
		return visible;
	}

	private static Object readField(Object obj, String name) throws IllegalAccessException {
		// Searches the class and then each superclass, so the field may be private and may be
		// declared in a base class.
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(obj);
			} catch (NoSuchFieldException e) {
				// 在父类里再找
			}
		}
		// Reached only when no class in the chain declares the field.
		throw new IllegalArgumentException(obj.getClass().getName() + " has no field " + name);
	}
}
