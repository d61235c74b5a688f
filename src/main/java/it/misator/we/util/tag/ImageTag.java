/*
 * Reuses ImgTag's attributes to render an input of type image.
 */
package it.misator.we.util.tag;

public class ImageTag extends ImgTag {

	public String getTagName() {

		return "input type=\"image\"";
	}

}
