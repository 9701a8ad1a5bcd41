/*
 * Renders library tree nodes with their toString text and an icon picked by the type string of an
 * infoObject stored as the node's user object. The cell is opaque only when selected, so its
 * background is painted just for the selection.
 */
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class LibraryTreeCellRenderer extends DefaultTreeCellRenderer
{
	ImageIcon trackIcon;
	ImageIcon artistIcon;
	ImageIcon albumIcon;
	ImageIcon genreIcon;
	ImageIcon playlistIcon;
	ImageIcon radioIcon;
	ImageIcon presetIcon;

	/**
	 * Note the argument order: the preset icon comes before the radio icon.
	 */
	public LibraryTreeCellRenderer(ImageIcon aTrackIcon,
			ImageIcon aArtistIcon,
			ImageIcon aAlbumIcon,
			ImageIcon aGenreIcon,
			ImageIcon aPlaylistIcon,
			ImageIcon aPresetIcon,
			ImageIcon aRadioIcon)
	{
		trackIcon = aTrackIcon;
		artistIcon = aArtistIcon;
		albumIcon = aAlbumIcon;
		genreIcon = aGenreIcon;
		playlistIcon = aPlaylistIcon;
		radioIcon = aRadioIcon;
		presetIcon = aPresetIcon;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
									boolean selected, boolean expanded,
									boolean leaf, int row,
									boolean hasFocus)
	{
		setText(value.toString());
		if (selected)
		{
			this.setOpaque(true);
		}
		else
		{
			this.setOpaque(false);
		}
		infoObject io = null;
		if (value instanceof DefaultMutableTreeNode)
		{
			Object uo = ((DefaultMutableTreeNode)value).getUserObject();
			if (uo instanceof infoObject)
			{
				io = (infoObject)uo;
			}
		}
		// Swing reuses this one component for every cell. So a node without an infoObject, or with
		// an unmatched type, keeps the icon set for the cell rendered before it.
		if (io != null)
		{
			// pick the icon matching the node type
			String nodetype = io.type;
			if (nodetype.equals("Track"))
			{
				this.setIcon(trackIcon);
			}
			else if (nodetype.equals("Artist"))
			{
				this.setIcon(artistIcon);
			}
			else if (nodetype.equals("Album"))
			{
				this.setIcon(albumIcon);
			}
			else if (nodetype.equals("Genre"))
			{
				this.setIcon(genreIcon);
			}
			else if (nodetype.equals("Playlist"))
			{
				this.setIcon(playlistIcon);
			}
			else if (nodetype.equals("Radio"))
			{
				this.setIcon(radioIcon);
			}
			else if (nodetype.equals("Preset"))
			{
				this.setIcon(presetIcon);
			}
		}
		return this;
	}
}
