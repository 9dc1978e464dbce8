/*
 * Serializable public-field record of one image: id, thumbnail and source paths, and a selection
 * flag.
 */
package com.ralderex.model;

import java.io.Serializable;

public class ImageItem implements Serializable{

	/**
	 * A fixed serialVersionUID keeps stored instances readable while it stays unchanged.
	 */
	private static final long serialVersionUID = -7188270558443739436L;
	public String imageId;
	public String thumbnailPath;
	public String sourcePath;
	public boolean isSelected=false;
}
