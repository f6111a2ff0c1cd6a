/*
 * Carries a chosen city and a chosen truck, each as an id string and a display name.
 */
package www.yolla.tr.responseModel;

public class SelectedTruckModel {



    /**
     * The ids start as empty strings, so an unset id reads as "" rather than null, unlike the two
     * names, which start null.
     */
    private  String city_id="";
    private  String truck_id="";

    public String getCityid() {
        return city_id;
    }

    public void setCityid(String city_id) {
        this.city_id = city_id;
    }

    public String getTruckid() {
        return truck_id;
    }

    public void setTruckid(String truck_id) {
        this.truck_id = truck_id;
    }


    private String city_name;

    private String truck_name;


    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getTruck_name() {
        return truck_name;
    }

    public void setTruck_name(String truck_name) {
        this.truck_name = truck_name;
    }
}
