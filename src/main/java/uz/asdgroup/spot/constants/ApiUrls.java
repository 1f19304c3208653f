/*
 * Chooses the API base URL once, when the class loads, from AppUtils.initialized.
 */
package uz.asdgroup.spot.constants;

import uz.asdgroup.spot.utils.AppUtils;

public class ApiUrls {
    public final static String baseUrl = AppUtils.initialized ? "http://dev.service.example/api/" : "https://new.service.example/api/";
}
