/*
 * Outlines the area handed to paintBorder in its colour and pads the content by radius on every
 * side, keeping it clear of the curved corners.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A rounded rectangle of the given corner radius and colour.
 */
public class CurvedBorder extends AbstractBorder {

	int radius;
	Color color;

	public CurvedBorder(int aRadius, Color aColor) {
		radius = aRadius;
		color = aColor;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		g.setColor(color);
		// drawRoundRect takes arc diameters, hence 2 * radius; w - 1 and h - 1 keep the right and
		// bottom strokes inside the component.
		g.drawRoundRect(x, y, w - 1, h - 1, 2 * radius, 2 * radius);
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(radius, radius, radius, radius);
	}
}
