/*
 * Reply after renewing: data.planDetail is parsed through an empty subclass of the sign-in plan
 * bean, so Gson fills the inherited fields and the sign-in getters read them.
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class RenewSubResponseModel extends CommonResponse {

    private DataBean data;

    public static RenewSubResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, RenewSubResponseModel.class);
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Null when the reply carries no planDetail key.
         */
        private PlanDetailBean planDetail;

        public static DataBean objectFromData(String str) {

            return new Gson().fromJson(str, DataBean.class);
        }

        public PlanDetailBean getPlanDetail() {
            return planDetail;
        }

        /**
         * The same fields as the plan at sign-in.
         */
        public static class PlanDetailBean extends LoginResponseModel.DataBean.PlanDetailBean {
        }
    }
}
