package unnamed;

import thinlet.FrameLauncher;

/**
 * Frame that shows a Thinlet content, with the icon read from a resource.
 */

public class b extends FrameLauncher {

    public b(String title, a content, int width, int height, String iconPath) {
        super(title,content,width,height);
        setIconImage(content.getIcon(iconPath));
    }
}
