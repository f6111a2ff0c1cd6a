/*
 * Reply carrying two counts under data, one for loaders and one for providers. Both arrive as
 * strings, so a caller must parse them before any arithmetic; a missing data object leaves getData
 * null.
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class GetTotalCountResponseModel extends CommonResponse {

    private DataBean data;

    public static GetTotalCountResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, GetTotalCountResponseModel.class);
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Kept as text, exactly as sent.
         */
        private String loader_count;
        private String provider_count;

        public static DataBean objectFromData(String str) {

            return new Gson().fromJson(str, DataBean.class);
        }

        public String getLoader_count() {
            return loader_count;
        }

        public String getProvider_count() {
            return provider_count;
        }
    }
}
