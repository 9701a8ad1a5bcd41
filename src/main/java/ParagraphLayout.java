/*
 * Keeps components and their constraints in two parallel lists that are added to and removed from
 * together, so index i of one matches index i of the other. A single pass, layout, both measures
 * and, when asked, places; preferred and minimum size run it without placing, layoutContainer with
 * placing. The label column width is recomputed on every pass from the preferred widths of the
 * row-starting labels, so no state needs invalidating.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;

/**
 * Lays components out in rows. NEW_PARAGRAPH starts a row whose first component is its label,
 * NEW_LINE starts a row under the fields, and no constraint continues the current row. Labels
 * share one right-aligned column; fields start after it.
 */
public class ParagraphLayout implements LayoutManager2 {

	public static final Integer NEW_PARAGRAPH = Integer.valueOf(1);
	public static final Integer NEW_LINE = Integer.valueOf(2);

	int hgap = 5;
	int vgap = 5;

	ArrayList<Component> components = new ArrayList<Component>();
	/**
	 * Entry i is the constraint of components.get(i); null means continue the current row.
	 */
	ArrayList<Object> constraints = new ArrayList<Object>();

	public void addLayoutComponent(Component comp, Object constraint) {
		components.add(comp);
		constraints.add(constraint);
	}

	public void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, null);
	}

	public void removeLayoutComponent(Component comp) {
		int i = components.indexOf(comp);
		if (i >= 0) {
			components.remove(i);
			constraints.remove(i);
		}
	}

	int labelWidth() {
		int width = 0;
		for (int i = 0; i < components.size(); i++) {
			// Constraints are compared by identity, so only these two Integer constants mark rows;
			// a distinct Integer object holding 1 or 2 would count as "continue the row".
			if (constraints.get(i) == NEW_PARAGRAPH)
				width = Math.max(width, components.get(i).getPreferredSize().width);
		}
		return width;
	}

	/**
	 * Places every component when aPlace is set; returns the size all rows need.
	 */
	Dimension layout(Container aTarget, boolean aPlace) {
		Insets insets = aTarget.getInsets();
		int labelWidth = labelWidth();
		int fieldX = insets.left + labelWidth + hgap;
		int x = fieldX, y = insets.top, rowHeight = 0, width = 0;
		for (int i = 0; i < components.size(); i++) {
			Component c = components.get(i);
			Dimension d = c.getPreferredSize();
			Object constraint = constraints.get(i);
			// The first component never moves down, so the first row starts at the top inset even
			// when it opens a paragraph.
			if ((constraint == NEW_PARAGRAPH || constraint == NEW_LINE) && i > 0) {
				y += rowHeight + vgap;
				rowHeight = 0;
				x = fieldX;
			}
			if (constraint == NEW_PARAGRAPH) {
				// A label's right edge sits at insets.left + labelWidth, e.g. labelWidth 80 and a
				// 50-wide label give x = left + 30; labels do not advance x, so the next field
				// starts at fieldX.
				if (aPlace) c.setBounds(insets.left + labelWidth - d.width, y, d.width, d.height);
			} else {
				if (aPlace) c.setBounds(x, y, d.width, d.height);
				x += d.width + hgap;
				width = Math.max(width, x);
			}
			// Row height covers the label as well as the fields of its row.
			rowHeight = Math.max(rowHeight, d.height);
		}
		// x already includes a trailing hgap after the last field; taking at least fieldX keeps a
		// rows-of-labels-only layout as wide as the label column plus gap.
		return new Dimension(Math.max(width, fieldX) + insets.right, y + rowHeight + insets.bottom);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layout(parent, false);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layout(parent, false);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent) {
		layout(parent, true);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}
}
