/*
 * Wraps each server call the app makes in one method: it fills a RequestParams with the caller's
 * arguments, picks one of two hosts by the inherited flag_debug (the first host when it is false,
 * the second otherwise) and hands the request to the inherited mClient as a GET or POST. No method
 * returns a result; each reply reaches the ResponseHandler passed in, and ResponseHandler splits
 * replies by their JSON code field. The methods keep no state of their own beyond the fields from
 * HttpBase, and most of them send a token argument.
 */
package com.mirovan.app.http;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.io.File;

public class MainHttp extends HttpBase {
    /**
     * 登录请求
     */
    public void Login(String phone, String status, ResponseHandler responsHandeler) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("status", status);
        // Every method repeats this same pair of branches with the host written out in full, so
        // changing a host means editing both branches of each method.
        if (!flag_debug) {
            mClient.post("http://203.0.113.10:8080/api/user/loginInPhone", params, responsHandeler);
        } else {
            mClient.post("http://203.0.113.20:8080/api/user/loginInPhone", params, responsHandeler);
        }
    }

    /**
     * 首页任务
     */
    public void taskList(ResponseHandler responseHandler) {
        // An empty RequestParams is passed, so this GET carries no query parameters.
        RequestParams params = new RequestParams();
        if (!flag_debug) {
            mClient.get("http://203.0.113.10:8080/api/task/list", params, responseHandler);
        } else {
            mClient.get("http://203.0.113.20:8080/api/task/list", params, responseHandler);
        }
    }

    /**
     * 首页活动
     */
    public void adTaskList(ResponseHandler responseHandler) {
        // Same pattern as taskList: a parameterless GET whose reply goes straight to the handler.
        RequestParams params = new RequestParams();
        if (!flag_debug) {
            mClient.get("http://203.0.113.10:8080/api/activity/list", params, responseHandler);
        } else {
            mClient.get("http://203.0.113.20:8080/api/activity/list", params, responseHandler);
        }
    }

    /**
     * 任务活动详情
     */
    public void taskDetail(String taskId, String wuliaoName, String token, String page, String pageSize, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("page", page);
        params.put("pageSize", pageSize);
        // taskId and wuliaoName are joined into the path as given, so a '/' in either adds a path
        // level; token, page and pageSize travel as query parameters instead.
        if (!flag_debug) {
            mClient.get("http://203.0.113.10:8080/api/task/" + taskId + "/" + wuliaoName + "/details?", params, responseHandler);
        } else {
            mClient.get("http://203.0.113.20:8080/api/task/" + taskId + "/" + wuliaoName + "/details?", params, responseHandler);
        }
    }


    /**
     * 领取任务前、检查用户状态
     */
    public void checkUserStatus(String userId, String taskId, String token, ResponseHandler responseHandler) {
        // All three values go as query parameters of a GET, so no body is sent.
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("token", token);
        params.put("taskId", taskId);
        if (!flag_debug) {
            mClient.get("http://203.0.113.10:8080/api/task/userStatus", params, responseHandler);
        } else {
            mClient.get("http://203.0.113.20:8080/api/task/userStatus", params, responseHandler);
        }
    }

    /**
     * 个人中心-收货地址
     */
    public void getAddress(String phone, String token, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        // phone becomes a path segment while token stays a query parameter, so phone must be
        // path-safe text.
        if (!flag_debug) {
            mClient.get("http://203.0.113.10:8080/api/user/" + phone + "/findAddress", params, responseHandler);
        } else {
            mClient.get("http://203.0.113.20:8080/api/user/" + phone + "/findAddress", params, responseHandler);
        }
    }

    /**
     * 个人中心-收货地址更改
     */
    public void adjustAddress(String token, String userId, String receivingPhone, String receivingUserName, String receivingAddress, ResponseHandler responseHandler) {
        // All five values are sent as POST form fields under the same names as the arguments.
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("userId", userId);
        params.put("receivingPhone", receivingPhone);
        params.put("receivingUserName", receivingUserName);
        params.put("receivingAddress", receivingAddress);
        if (!flag_debug) {
            mClient.post("http://203.0.113.10:8080/api/user/addOrUpdateAddress", params, responseHandler);
        } else {
            mClient.post("http://203.0.113.20:8080/api/user/addOrUpdateAddress", params, responseHandler);
        }
    }

    /**
     * 领取任务
     */
    public void getNewTask(String token, String userId, String taskId, String advertiseId, ResponseHandler responseHandler) {
        // userId, taskId, advertiseId and token are posted as form fields.
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("taskId", taskId);
        params.put("advertiseId", advertiseId);
        params.put("token", token);
        if (!flag_debug) {
            mClient.post("http://203.0.113.10:8080/api/task/receive", params, responseHandler);
        } else {
            mClient.post("http://203.0.113.20:8080/api/task/receive", params, responseHandler);
        }
    }


    /**
     * 我的任务列表
     */
    public void mytaskList(String token, String userId, ResponseHandler responseHandler) {
        // token and userId go as GET query parameters.
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("token", token);
        if (!flag_debug) {
            mClient.get("http://203.0.113.10:8080/api/task/userTeas", params, responseHandler);
        } else {
            mClient.get("http://203.0.113.20:8080/api/task/userTeas", params, responseHandler);
        }
    }

    /**
     * 检查车辆状态
     */
    public void checkStatus(String userId, String token, ResponseHandler responseHandler) {
        // Same two query parameters as mytaskList, sent to a different path.
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("token", token);
        if (!flag_debug) {
            mClient.get("http://203.0.113.10:8080/api/vehCar/searchVehCarByUserId",params,responseHandler);
        } else {
            mClient.get("http://203.0.113.20:8080/api/vehCar/searchVehCarByUserId",params,responseHandler);
        }
    }

    /**
     * 我的任务个人详情
     */
    public void myTaskDetail(String token, String userId, String taskId, String swiftNumber, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("userId", userId);
        params.put("taskId", taskId);
        // This sends the key swiftNumber, while punckClock sends iswiftNumber; keys are sent
        // exactly as spelled.
        params.put("swiftNumber", swiftNumber);
        if (!flag_debug) {
            mClient.get("http://203.0.113.10:8080/api/task/searchTaskPings", params, responseHandler);
        } else {
            mClient.get("http://203.0.113.20:8080/api/task/searchTaskPings", params, responseHandler);
        }
    }

    /**
     * 车老板打卡
     */
    public void punckClock(String filepath, String token, String userid, String taskid, String pingType, String locLong, String locLat, String iswiftNumber, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        try {
            // The photo is attached only when filepath is non-empty; RequestParams.put with a File
            // throws FileNotFoundException for a missing file, which the catch swallows, so the
            // punch is still posted without a file part.
            if (!TextUtils.isEmpty(filepath)) {
                params.put("file", new File(filepath));
            }
        } catch (Exception e) {

        }
        params.put("token", token);
        params.put("userId", userid);
        params.put("taskId", taskid);
        params.put("pingType", pingType);
        params.put("locLong", locLong);
        params.put("locLat", locLat);
        // The key is iswiftNumber here, matching the field of that name in MyTaskDetailListBean.
        params.put("iswiftNumber", iswiftNumber);
        if (!flag_debug) {
            mClient.post("http://203.0.113.10:8080/api/task/pingTaskByClock", params, responseHandler);
        } else {
            mClient.post("http://203.0.113.20:8080/api/task/pingTaskByClock", params, responseHandler);
        }
    }

    /**
     * 个人中心请求
     */
    public void personalMessage(String token, String userId, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // token and userId go as GET query parameters.
        params.put("token", token);
        params.put("userId", userId);
        if (!flag_debug) {
            mClient.get("http://203.0.113.10:8080/api/user/findPersonalCenter", params, responseHandler);
        } else {
            mClient.get("http://203.0.113.20:8080/api/user/findPersonalCenter", params, responseHandler);
        }
    }

    /**
     * 个人中心-修改个人信息
     */
    public void updatePersonalMessage(String filepath, String token, String userId, String userName, String gender, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // There is no empty check here: a null filepath makes new File throw NullPointerException,
        // and an empty or missing path makes put throw FileNotFoundException; both are caught, so
        // the name and gender fields are still posted without a photo.
        try {
            params.put("file", new File(filepath));
        } catch (Exception e) {
        }
        params.put("token", token);
        params.put("userId", userId);
        params.put("userName", userName);
        params.put("gender", gender);
        if (!flag_debug) {
            mClient.post("http://203.0.113.10:8080/api/user/updatePersonalCenter", params, responseHandler);
        } else {
            mClient.post("http://203.0.113.20:8080/api/user/updatePersonalCenter", params, responseHandler);
        }
    }

    /**
     * 退出登录
     */
    public void loginOut(String token, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // Only the token is sent.
        params.put("token", token);
        if (!flag_debug) {
            mClient.post("http://203.0.113.10:8080/api/user/exit", params, responseHandler);
        } else {
            mClient.post("http://203.0.113.20:8080/api/user/exit", params, responseHandler);
        }
    }

    /**
     * 个人申请提现
     */
    public void applyCash(String token, String userId, String amount,ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("token", token);
        // amount is forwarded as the caller's string with no parsing, so any format rule is left
        // to the caller and the server.
        params.put("amount",amount);
        if (!flag_debug) {
            mClient.post("http://203.0.113.10:8080/api/user/withdrawals", params, responseHandler);
        } else {
            mClient.post("http://203.0.113.20:8080/api/user/withdrawals", params, responseHandler);
        }
    }

    /**
     * 个人绑定支付宝
     */
    public void bindAccount(String token, String userId, String zfbId,ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("token", token);
        // zfbId is posted under a key of the same name, together with userId and token.
        params.put("zfbId",zfbId);
        if (!flag_debug) {
            mClient.post("http://203.0.113.10:8080/api/user/updateZFBId", params, responseHandler);
        } else {
            mClient.post("http://203.0.113.20:8080/api/user/updateZFBId", params, responseHandler);
        }
    }

    /**
     * 我的钱包
     */
    public void myWallet(String token, String userid, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        // The lowercase userid argument is sent under the key userId.
        params.put("userId", userid);
        params.put("token", token);
        if (!flag_debug) {
            mClient.get("http://203.0.113.10:8080/api/user/searchSubAccountByUserId", params, responseHandler);
        } else {
            mClient.get("http://203.0.113.20:8080/api/user/searchSubAccountByUserId", params, responseHandler);
        }
    }

    /**
     * 检测版本更新
     */
    public void checkVersionUpdate(String version, ResponseHandler responsHandeler) {
        RequestParams params = new RequestParams();
        // appId is always the constant string "1"; only versionCode varies, taken from version as
        // given.
        params.put("appId", "1");
        params.put("versionCode", version);
        if (!flag_debug) {
            mClient.get("http://203.0.113.10:8080/api/version", params, responsHandeler);
        } else {
            mClient.get("http://203.0.113.20:8080/api/version", params, responsHandeler);
        }
    }
}
