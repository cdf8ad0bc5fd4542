/*
 * Shows the Thinlet content in a frame of the given title and size, then sets the window icon from
 * the resource path through the content's getIcon.
 */
package unnamed;

import thinlet.FrameLauncher;
import thinlet.Thinlet;

/**
 * Frame that shows a Thinlet content, with the icon read from a resource.
 */

public class IconFrameLauncher extends FrameLauncher {

    public IconFrameLauncher(String title, Thinlet content, int width, int height, String iconPath) {
        super(title,content,width,height);
        setIconImage(content.getIcon(iconPath));
    }
}
