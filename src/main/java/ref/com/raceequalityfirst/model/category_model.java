/*
 * Holds a menu entry's title text and an integer image value, both set by the constructor and each
 * changeable afterwards through its own setter.
 */
package ref.com.raceequalityfirst.model;

public class category_model {
    String titleMenu;
    /**
     * Stored as a plain int; nothing here checks what it refers to.
     */
    int imageMenu;

    public category_model(String titleMenu, int imageMenu) {
        this.titleMenu = titleMenu;
        this.imageMenu = imageMenu;
    }

    public String getTitleMenu() {
        return titleMenu;
    }

    public void setTitleMenu(String titleMenu) {
        this.titleMenu = titleMenu;
    }

    public int getImageMenu() {
        return imageMenu;
    }

    public void setImageMenu(int imageMenu) {
        this.imageMenu = imageMenu;
    }
}
