/*
 * Parsed reply carrying loader and provider totals for a city, an image string, a message and a
 * status. objectFromData passes the JSON text to Gson, which matches JSON keys to the snake_case
 * field names and builds the nested TotalLoaderProviderCityBean from the
 * total_loader_provider_city object. Keys absent from the reply leave their fields null, and null
 * or empty input yields null.
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class TotalOfCityResponseModel {

    private TotalLoaderProviderCityBean total_loader_provider_city;
    private String image;
    private String message;
    private String status;

    public static TotalOfCityResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, TotalOfCityResponseModel.class);
    }

    public TotalLoaderProviderCityBean getTotal_loader_provider_city() {
        return total_loader_provider_city;
    }

    public void setTotal_loader_provider_city(TotalLoaderProviderCityBean total_loader_provider_city) {
        this.total_loader_provider_city = total_loader_provider_city;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Both counts are kept as strings, so they must be parsed before any arithmetic. For example,
     * a loader_count of "12" needs Integer.parseInt before it can be added to another count, and a
     * missing key leaves the field null, which would make that parse throw.
     */
    public static class TotalLoaderProviderCityBean {

        private String loader_count;
        private String provider_count;

        public static TotalLoaderProviderCityBean objectFromData(String str) {

            return new Gson().fromJson(str, TotalLoaderProviderCityBean.class);
        }

        public String getLoader_count() {
            return loader_count;
        }

        public void setLoader_count(String loader_count) {
            this.loader_count = loader_count;
        }

        public String getProvider_count() {
            return provider_count;
        }

        public void setProvider_count(String provider_count) {
            this.provider_count = provider_count;
        }
    }
}
