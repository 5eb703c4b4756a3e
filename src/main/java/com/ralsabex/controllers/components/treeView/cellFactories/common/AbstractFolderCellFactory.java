/*
 * Base for folder tree cell factories: subclasses give the closed and open folder image paths and
 * build cells in call, and each FolderCell subclass decides through openCondition whether the open
 * look applies. updateItem shows the folder name with its document count, bolds months and unread
 * inbox or outbox folders, dims excluded folders, toggles the enhanced style class and picks an
 * icon by folder kind. Empty cells have their text and graphic cleared.
 */
package com.ralsabex.controllers.components.treeView.cellFactories.common;

import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.models.tree.common.Folder;
import com.ralsabex.models.tree.cybble.Folders.FolderInboxNotread;
import com.ralsabex.models.tree.cybble.Folders.FolderOutboxNotread;
import com.ralsabex.models.tree.cybble.Folders.FolderSearchResult;

import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;
import javafx.util.Callback;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public abstract class AbstractFolderCellFactory implements Callback<TreeView<Folder>, TreeCell<Folder>> {


	protected AbstractFolderCellFactory() {}

	protected abstract String getFolderImg();
	protected abstract String getFolderOpenImg();

	private String folderFavoriteImg =  "graphics/folder-favorite.png";
	private String folderFavoriteOpenImg =  "graphics/folder-favorite-open.png";
	/**
	 * These open-state glyphs are built once per factory and shared by every cell it creates,
	 * while the grey closed glyphs are built per cell.
	 */
	private Glyph cieOpenImg = IconFactory.geticon(FontAwesome.Glyph.UNIVERSITY, Double.valueOf(16), "#2c55a2");
	private Glyph userOpenImg = IconFactory.geticon(FontAwesome.Glyph.USER, Double.valueOf(16), "#2c55a2");

	@Override
	public abstract TreeCell<Folder> call(TreeView<Folder> p);

	public abstract class FolderCell extends TreeCell<Folder> {

		/**
		 * getFolderImg and getFolderOpenImg are called as each cell is constructed, so subclasses
		 * must return usable paths at that point.
		 */
		protected ImageViewCached folderView = new ImageViewCached(getFolderImg());
		private ImageViewCached folderOpenView = new ImageViewCached(getFolderOpenImg());
		private ImageViewCached folderFavoriteView = new ImageViewCached(folderFavoriteImg);
		private ImageViewCached folderFavoriteOpenView = new ImageViewCached(folderFavoriteOpenImg);
		private Glyph userImg = IconFactory.geticon(FontAwesome.Glyph.USER, Double.valueOf(16), "#676868");
		private Glyph cieImg = IconFactory.geticon(FontAwesome.Glyph.UNIVERSITY, Double.valueOf(16), "#676868");
		public FolderCell() {
			super();
		}
		protected abstract boolean openCondition();
		@Override
		protected void updateItem(Folder item, boolean empty) {
			super.updateItem(item, empty);	
			if (!empty && item != null && getTreeItem()!=null) {
				setVisible(true);
				if (item.isExclude()) setOpacity(0.2);
				else setOpacity(1);
				if (!getStyleClass().contains("segoe")) getStyleClass().add("segoe");
				setId(String.valueOf(item.getId()));
				// Example: a folder named Reports holding 3 documents shows "Reports (3)"; with 0
				// documents only the name shows.
				if (item.getNbDocs()!=0) setText(item.getUsualName().concat(" (").concat(String.valueOf(item.getNbDocs())).concat(")"));
				else setText(item.getUsualName()); 
				// Si l'élément est un mois ou un dossier boite de récep ou outbox non lus, on le met en gras
				if (item.isAMonth() || item instanceof FolderInboxNotread || item instanceof FolderOutboxNotread) setStyle("-fx-font-weight: bold; -fx-graphic-text-gap: 10px;");		
				else setStyle("-fx-font-weight: normal; -fx-graphic-text-gap: 10px;");
				if (item.isEnhanced()) {
					// Added or removed on each update because cells are reused for other folders
					// and must not keep a stale class.
					if (!getStyleClass().contains("enhanced")) getStyleClass().add("enhanced");
				}
				else if (getStyleClass().contains("enhanced")) getStyleClass().remove("enhanced");
				// Animated items get no graphic from this method, so the cell keeps whatever
				// graphic it had before.
				if (!item.isAnimated()) { // si l'item n'est pas animé
					if (!item.isFavorite()) { // si ce n'est pas un dossier favori
						if (!item.isFakeFolder()) { // si ce n'est pas un dossier " faux "
							if (openCondition()) { // si la condition d'ouverture est remplie
								if (item.isAnUsersDirectory()) setGraphic(userOpenImg);
								else if (item.isACieDirectory()) setGraphic(cieOpenImg);
								else setGraphic(folderOpenView);
							} else { // sinon
								if (item.isAnUsersDirectory()) setGraphic(userImg);
								else if (item.isACieDirectory()) setGraphic(cieImg);
								else setGraphic(folderView);
							}
						} else if (!(item instanceof FolderSearchResult)){ // si c'est un dossier " faux " hors résultat de recherche
							// Fake folders outside search results get an envelope glyph, a tighter
							// text gap and are hidden; the next non-empty update makes the cell
							// visible again.
							setGraphic(IconFactory.geticon(FontAwesome.Glyph.ENVELOPE, Double.valueOf(18), "#DE790D"));
							getGraphic().setTranslateX(-5);
							getGraphic().setTranslateY(-1);
							setStyle("-fx-font-weight: bold; -fx-graphic-text-gap: 4px;");
							setVisible(false);
						} else {
							// Builds a new image view on each update instead of reusing a cached
							// field.
							setGraphic(new ImageViewCached("graphics/searchfolder.png"));
						}
					} else { // si c'est un dossier favori	
						if (openCondition()) setGraphic(folderFavoriteOpenView); 
						else setGraphic(folderFavoriteView);
					}
				}
			}
			else {
				// Only text and graphic are reset here; id, style, opacity and visibility stay as
				// last set.
				setText(null);
				setGraphic(null);
			}
		}
	}
}
