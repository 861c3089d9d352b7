// Stand-in for the IM kit's user-info cache: a hit is returned, a miss asks the app's provider (once per id when caching).
package io.rong.imkit.userInfoCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();
    private final Map<String, UserInfo> cache = new HashMap<>();
    private final Set<String> asked = new HashSet<>();
    private RongIM.UserInfoProvider provider;
    private boolean cacheProvided;

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean cacheProvided) {
        this.provider = provider;
        this.cacheProvided = cacheProvided;
    }

    public UserInfo getUserInfo(String userId) {
        UserInfo user = userId == null ? null : cache.get(userId);
        if (user != null || userId == null || provider == null) return user;
        // With caching, a provider that answers later does so through RongIM.refreshUserInfoCache.
        if (cacheProvided && !asked.add(userId)) return null;
        user = provider.getUserInfo(userId);
        if (user != null && cacheProvided) cache.put(userId, user);
        return user;
    }

    public void setUserInfo(UserInfo user) {
        cache.put(user.getUserId(), user);
    }
}
