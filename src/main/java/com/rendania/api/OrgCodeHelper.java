/*
 * Returns the current car's org code from AppContext, or the fixed code 7317771 when StringUtil
 * reports it empty.
 */
package com.rendania.api;

import com.rendania.app.AppContext;
import com.mh.library.util.StringUtil;

public class OrgCodeHelper {
    public static String getOrgCode(){
        if(StringUtil.isEmpty(AppContext.userCarsMessage.getOrgCode())){
            return "7317771";
        }else {
            return AppContext.userCarsMessage.getOrgCode();
        }

    }

}
