package cn.com.chinatelecom.account.sdk;

/**
 * Stand-in for China Telecom's one-key login SDK: the layout of its auth page and the ids of the
 * views in it.
 */
public class AuthPageConfig {
    private final int layoutId;
    private final int[] viewIds;

    private AuthPageConfig(Builder builder) {
        this.layoutId = builder.layoutId;
        this.viewIds = builder.viewIds;
    }

    public static class Builder {
        private int layoutId;
        private int[] viewIds;

        public Builder setAuthActivityLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setAuthActivityViewIds(int navigationBarId, int numberId, int brandId, int loginButtonId,
                                              int loadingId, int otherLoginId, int privacyId, int checkBoxId,
                                              int privacyTextId) {
            this.viewIds = new int[]{navigationBarId, numberId, brandId, loginButtonId, loadingId, otherLoginId,
                    privacyId, checkBoxId, privacyTextId};
            return this;
        }

        public AuthPageConfig build() {
            return new AuthPageConfig(this);
        }
    }
}
