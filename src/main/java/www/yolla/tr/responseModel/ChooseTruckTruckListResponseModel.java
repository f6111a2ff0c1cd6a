/*
 * Bare selection flag; new instances start unselected, since a boolean field defaults to false.
 */
package www.yolla.tr.responseModel;

public class ChooseTruckTruckListResponseModel {

    boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
