/*
 * Holds one name and content pair used for the customer-service call. Unlike the other beans, its
 * getters return the stored values as they are, with no "" substitution. A null that was set
 * therefore reaches the caller unchanged.
 */
package com.mh.library.bean;

/**
 * 问问我的车拨打客服电话实体
 */
public class CallNumberBean {
        private String configName;
        private String configContent;

        public String getConfigName() {
                return configName;
        }

        public String getConfigContent() {
                return configContent;
        }

        public void setConfigName(String configName) {
                this.configName = configName;
        }

        public void setConfigContent(String configContent) {
                this.configContent = configContent;
        }

        @Override
        public String toString() {
                // Single-quotes both values, so a null field prints as 'null'.
                return "CallNumberBean{" +
                        "configName='" + configName + '\'' +
                        ", configContent='" + configContent + '\'' +
                        '}';
        }
}
