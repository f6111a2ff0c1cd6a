/*
 * Plain holder for one selectable truck entry: an integer id, a type, an image reference and a
 * model number, plus an isSelected flag. The five-argument constructor sets every field at once,
 * while the empty constructor leaves the strings null, the id 0 and the flag false until setters
 * fill them.
 */
package www.yolla.tr.responseModel;

public class ProviderTruckListResponseModel {

    int truckId;
    String truckType;
    String truckImage;
    String truckModelNo;


    /**
     * Mutable selection state kept alongside the truck data; setSelected writes it and isSelected
     * reads it.
     */
    boolean isSelected;

    public ProviderTruckListResponseModel() {
    }

    public ProviderTruckListResponseModel(int truckId, String truckType, String truckImage, String truckModelNo, boolean isSelected) {
        this.truckId = truckId;
        this.truckType = truckType;
        this.truckImage = truckImage;
        this.truckModelNo = truckModelNo;
        this.isSelected = isSelected;
    }

    public int getTruckId() {
        return truckId;
    }

    public void setTruckId(int truckId) {
        this.truckId = truckId;
    }

    public String getTruckType() {
        return truckType;
    }

    public void setTruckType(String truckType) {
        this.truckType = truckType;
    }

    public String getTruckImage() {
        return truckImage;
    }

    public void setTruckImage(String truckImage) {
        this.truckImage = truckImage;
    }

    public String getTruckModelNo() {
        return truckModelNo;
    }

    public void setTruckModelNo(String truckModelNo) {
        this.truckModelNo = truckModelNo;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
