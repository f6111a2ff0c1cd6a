/*
 * Reads a truck-list reply with Gson; each entry holds an id, a name, a number and a full image
 * path, plus a selection flag that a screen can toggle after parsing.
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

import java.util.List;

public class TruckListResponseModel extends CommonResponse {

    private List<TruckListBean> truck_list;

    public static TruckListResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, TruckListResponseModel.class);
    }

    public List<TruckListBean> getTruck_list() {
        return truck_list;
    }

    public static class TruckListBean {

        private String truck_id;
        private String name;
        private String number;
        private String truck_image_full_path;
        /**
         * Starts false when the JSON has no isSelected key, because Gson builds the bean through
         * its implicit no-argument constructor; setIsSelected then marks the entry the user picks.
         */
        private boolean isSelected;

        public static TruckListBean objectFromData(String str) {

            return new Gson().fromJson(str, TruckListBean.class);
        }

        public String getTruck_id() {
            return truck_id;
        }

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public String getTruck_image_full_path() {
            return truck_image_full_path;
        }

        public boolean getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }
}
