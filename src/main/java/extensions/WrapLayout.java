package extensions;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A FlowLayout whose preferred and minimum sizes are the wrapped size: the components are
 * placed in rows that fit the available width, so a panel in a vertically scrolling JScrollPane
 * grows downwards instead of sideways.
 */
public class WrapLayout extends FlowLayout {
	/**
	 * Creates the layout.
	 *
	 * @param align one of the FlowLayout alignments, e.g. FlowLayout.CENTER
	 * @param hgap horizontal gap between components and at the left and right edges
	 * @param vgap vertical gap between rows and at the top and bottom edges
	 */
	public WrapLayout(int align, int hgap, int vgap) {
		super(align, hgap, vgap);
	}
	
	/**
	 * The size of the visible components wrapped into rows that fit the available width: the
	 * width of the target's parent (such as a JScrollPane viewport) if it has one, else the
	 * target's own width, or unlimited if that width is 0.
	 *
	 * @param target the container being laid out
	 * @return the width of the widest row and the summed row heights, with gaps and insets
	 */
	@Override
	public Dimension preferredLayoutSize(Container target) {
		// The tree lock keeps the component list still while it is measured.
		synchronized (target.getTreeLock()) {
			// A panel inside a viewport takes the viewport's width, because its own width grows to
			// fit the one-row layout.
			Container sizer = (target.getParent() != null) ? target.getParent() : target;
			int targetWidth = sizer.getWidth();
			if (targetWidth == 0)
				targetWidth = Integer.MAX_VALUE;
			
			int hgap = getHgap();
			int vgap = getVgap();
			Insets insets = target.getInsets();
			int horizontalExtra = insets.left + insets.right + hgap * 2;
			// This can go negative for a very narrow container; each component then gets a row of
			// its own.
			int maxWidth = targetWidth - horizontalExtra;
			
			int width = 0;
			int height = 0;
			int rowWidth = 0;
			int rowHeight = 0;
			int rows = 0;
			
			for (int i = 0; i < target.getComponentCount(); i++) {
				Component m = target.getComponent(i);
				if (!m.isVisible())
					continue;
				Dimension d = m.getPreferredSize();
				
				// The rowWidth > 0 test puts a component wider than maxWidth in a row alone
				// instead of leaving an empty row before it.
				if (rowWidth > 0 && rowWidth + hgap + d.width > maxWidth) {
					width = Math.max(width, rowWidth);
					height += rowHeight;
					rows++;
					rowWidth = 0;
					rowHeight = 0;
				}
				if (rowWidth > 0)
					rowWidth += hgap;
				rowWidth += d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			if (rowWidth > 0) {
				width = Math.max(width, rowWidth);
				height += rowHeight;
				rows++;
			}
			
			width += horizontalExtra;
			// rows + 1 gaps cover the top edge, the space between rows and the bottom edge; an
			// empty container still gets two.
			height += insets.top + insets.bottom + vgap * (Math.max(rows, 1) + 1);
			return new Dimension(width, height);
		}
	}
	
	/**
	 * The same wrapped size as {@link #preferredLayoutSize(Container)}.
	 *
	 * @param target the container being laid out
	 * @return the wrapped size
	 */
	@Override
	public Dimension minimumLayoutSize(Container target) {
		// Same as preferred, so a layout that shrinks the panel still wraps instead of cutting off
		// components.
		return preferredLayoutSize(target);
	}
}
