package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class RenewSubResponseModel {

    private String message;
    private String status;
    private DataBean data;

    public static RenewSubResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, RenewSubResponseModel.class);
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private PlanDetailBean planDetail;

        public static DataBean objectFromData(String str) {

            return new Gson().fromJson(str, DataBean.class);
        }

        public PlanDetailBean getPlanDetail() {
            return planDetail;
        }

        public static class PlanDetailBean {

            private String id;
            private String plan_id;
            private String plan_name;
            private String plan_price;
            private String plan_purchase_date;
            private String plan_expire_date;

            public static PlanDetailBean objectFromData(String str) {

                return new Gson().fromJson(str, PlanDetailBean.class);
            }

            public String getId() {
                return id;
            }

            public String getPlan_id() {
                return plan_id;
            }

            public String getPlan_name() {
                return plan_name;
            }

            public String getPlan_price() {
                return plan_price;
            }

            public String getPlan_purchase_date() {
                return plan_purchase_date;
            }

            public String getPlan_expire_date() {
                return plan_expire_date;
            }
        }
    }
}
