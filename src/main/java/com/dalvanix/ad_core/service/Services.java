/*
 * Reflection-based service locator. get loads the class named by the service string, creates it
 * with its public no-argument constructor, and caches it when it implements the requested
 * interface. Any failure, such as a missing class, no such constructor, a throwing constructor or
 * a wrong type, makes get return a dynamic proxy for the interface that logs the class name and
 * returns null from every method. get is synchronized on the class, so the static map is only
 * accessed while that lock is held.
 */
package com.dalvanix.ad_core.service;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public final class Services {
    private static Map<String, Object>smServiceMap = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(final String service, Class<?> clazz) {
        // The cache is keyed by name alone, so a later call with the same name but another
        // interface gets this cached object, and convertServiceInstance then checks it against the
        // new interface.
        Object obj = smServiceMap.get(service);
        if (obj == null) {
            Object provider = createServiceInstance(service);
            // Null or mismatched instances are not cached, so every later call for that name tries
            // to create the class again.
            if (isRightServiceInstance(provider, clazz)) {
                smServiceMap.put(service, provider);
            }

            obj = provider;
        }

        return (T) convertServiceInstance(obj, clazz);
    }

    private static boolean isRightServiceInstance(Object obj, Class<?> clazz) {
        return obj != null && clazz.isAssignableFrom(obj.getClass());
    }

    @SuppressWarnings("unchecked")
    private static <T> T convertServiceInstance(Object obj, Class<?> clazz) {
        // The fallback proxy is built again on each call and never stored in the map.
        return isRightServiceInstance(obj, clazz) ? (T) obj : (T) createEmptyService(clazz);
    }

    private static Object createServiceInstance(String service) {
        Object obj = null;
        try {
            // If the class lookup returned null, getConstructor throws NullPointerException, which
            // this catch also handles, so the method returns null.
            obj = generateServiceClass(service).getConstructor().newInstance();
        }catch (Exception e) {
            Log.d("" ,String.valueOf(e.getMessage()));
        }
        return obj;
    }

    private static Class<?> generateServiceClass(String service) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * 服务未注册时返回一个空实现的代理，所有调用只打日志并返回 null
     */
    @SuppressWarnings("unchecked")
    private static <T> T createEmptyService(Class clazz) {
        final String className = clazz.getName();
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (Boolean.parseBoolean("true")) {
                    Log.d("", String.format("service target impl class : %s is not registered!\nTry to add 'api project(path: ':modules-xxx') to the running app gradle!'", new Object[]{className}));
                } else {
                    Log.d("class is not registered", className);
                }

                return null;
            }
        });
    }
}
