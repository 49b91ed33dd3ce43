/*
 * Implements the profile service as a microkernel module that registers itself under its interface
 * in the shared app context when started and unregisters when stopped. Callers can only look it up
 * between those two calls. Album deletion is one synchronous HTTP post, so it should not run on
 * the UI thread.
 */
package com.daldania.xunle.service.profile;

import android.util.Log;

import com.belrevex.mobile.core.microkernel.api.AbstractModule;
import com.daldania.xunle.IXunleAppContext;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;

/**
 * 个人中心 API接口实现类
 **/
public class ProfileManagementServiceImpl extends AbstractModule<IXunleAppContext> implements IProfileManagementService {
    @Override
    protected void initServiceDependency() {

    }

    @Override
    protected void startService() {
        context.registerService(IProfileManagementService.class, this);
    }

    @Override
    protected void stopService() {
        context.unregisterService(IProfileManagementService.class, this);
    }

    @Override
    public boolean deleteAlbum(String userId, String data) throws MCException {
        String url = ApiEndpoints.albumDeleteUrl();
        boolean b = true;
        // Sends uid and filename as parallel name and value arrays matched by position. The true
        // flag is passed to postWithArrays as is, and the reply is URL-decoded before it is
        // compared.
        String data_ = HttpUtil.urlDecode(HttpUtil.postWithArrays(url, new String[]{"uid", "filename"}, new String[]{userId, data}, b));
        Log.i("profile", "--------------data:" + data_);
        // Only an exact, case-sensitive "success" counts as deleted. Any other reply, including an
        // empty one, gives false.
        if (data_.equals("success")) {
            return true;
        }

        return false;
    }

}
