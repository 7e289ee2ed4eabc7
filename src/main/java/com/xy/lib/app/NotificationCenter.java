/*
 * Name-based notification registry. Each notification name maps weakly held observers to the name
 * of a public method taking one Object parameter. sendNotification finds that method by reflection
 * and invokes it with the payload. addObserver registers an observer or replaces its method name,
 * and the two removeObserver forms drop an observer from one name or from every name. A name's
 * inner map is removed once it becomes empty.
 */
package com.xy.lib.app;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 观察者
 */

public class NotificationCenter {

    /**
     * 观察者列表
     */
    private Map<String, Map<WeakReference<Object>, String>> observersByName = new HashMap<String, Map<WeakReference<Object>, String>>();

    /**
     * 发送通知
     *
     * @param notificationName 通知名称
     * @param obj              发送对象参数
     */
    public void sendNotification(String notificationName, Object obj) {
        // 获取所有的观察者
        Map<WeakReference<Object>, String> observersMap = observersByName.get(notificationName);

        // If the name was never registered, or all of its observers were removed, the call does
        // nothing.
        if (observersMap != null) {
            // 如果观察者不为空
            Set<WeakReference<Object>> setObserver = observersMap.keySet();
            for (WeakReference<Object> observerReference : setObserver) {
                if (observerReference != null) {
                    // 弱引用不为null,获取观察者
                    Object observer = observerReference.get();
                    // An observer that has been garbage collected is skipped here, but its entry
                    // stays in the map.
                    if (observer != null) {
                        // 取得观察者的响应方法的方法名
                        String methodName = observersMap.get(observerReference);
                        Class<?> classObj = observer.getClass();
                        // getMethod only finds public methods, inherited ones included, whose
                        // single parameter is declared as Object; a handler taking String will not
                        // match. Each failure is printed, and the loop goes on to the other
                        // observers.
                        try {
                            // 获取方法实体
                            Method method = classObj.getMethod(methodName, Object.class);
                            // 发送通知，触发观察者响应动作
                            method.invoke(observer, obj);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            // Exceptions thrown inside the observer's handler arrive wrapped in
                            // InvocationTargetException and are only printed.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 移除观察者
     *
     * @param observer         观察者对象
     * @param notificationName 通知名称
     */
    public void removeObserver(Object observer, String notificationName) {
        Map<WeakReference<Object>, String> currentObserversMap = observersByName.get(notificationName);
        if (currentObserversMap != null) {
            Set<WeakReference<Object>> setObserver = currentObserversMap.keySet();
            // WeakReference keeps Object's identity equality, so a new reference never matches an
            // existing key; observers must be found by comparing referents.
            for (WeakReference<Object> weakObserver : setObserver) {
                if (weakObserver != null) {
                    // 弱引用不为null，如果弱引用所引用的对象和当前对象相同，移除自己
                    if (weakObserver.get() == observer) {
                        // The break comes right after the removal, so the key-set iterator is
                        // never advanced after the map has changed. Only the first match is
                        // removed, and addObserver keeps at most one entry per observer per name.
                        currentObserversMap.remove(weakObserver);
                        break;
                    }
                }
            }

            // Dropping empty inner maps means a name with no observers looks unregistered to
            // sendNotification and addObserver.
            if (currentObserversMap.size() == 0) {
                // 如果观察者为0
                observersByName.remove(notificationName);
            }
        }
    }

    /**
     * 移除观察者
     *
     * @param observer 观察者
     */
    public void removeObserver(Object observer) {
        // A copy, so a name can be removed from the map while the loop goes on over the others.
        Set<String> setName = new HashSet<String>(observersByName.keySet());
        for (String nameStr : setName) {
            Map<WeakReference<Object>, String> observersMap = observersByName.get(nameStr);
            if (observersMap == null) {
                continue;
            }

            Set<WeakReference<Object>> setObserver = observersMap.keySet();
            // Same search as the single-name removal, repeated for each name; at most one entry
            // per name is removed.
            for (WeakReference<Object> weakObserver : setObserver) {
                if (weakObserver != null) {
                    // 弱引用不为null，如果弱引用对象和当前对象相同，移除自己
                    if (weakObserver.get() == observer) {
                        observersMap.remove(weakObserver);
                        break;
                    }
                }
            }

            if (observersMap.size() == 0) {
                // 如果观察者为0
                observersByName.remove(nameStr);
            }
        }

    }


    /**
     * 添加观察者,当已经添加过时，更新其响应方法
     *
     * @param observer           观察者
     * @param notificationName   通知名称
     * @param notificationMethod 发送通知响应动作函数
     */
    public void addObserver(Object observer, String notificationName, String notificationMethod) {
        Map<WeakReference<Object>, String> currentObserversMap = observersByName.get(notificationName);
        if (currentObserversMap != null) {
            // 获取当前通知中的观察者不为空
            //获取观察者
            boolean exists = false;
            Set<WeakReference<Object>> setObserver = currentObserversMap.keySet();
            // Matched by identity of the referent, for the same reason as in removeObserver.
            for (WeakReference<Object> weakObserver : setObserver) {
                if (weakObserver != null) {
                    // 弱引用不为null ，
                    if (weakObserver.get() == observer) {
                        currentObserversMap.remove(weakObserver);
                        // The existing weak reference is reused, so the observer keeps a single
                        // entry and only its method name changes; the break follows immediately
                        // because the map was modified.
                        currentObserversMap.put(weakObserver, notificationMethod);
                        exists = true;
                        break;
                    }
                }
            }

            if (!exists) {
                // First registration of this observer under an existing name.
                currentObserversMap.put(new WeakReference<Object>(observer), notificationMethod);
            }

        } else {
            // First observer for this name creates its inner map.
            Map<WeakReference<Object>, String> newObserversMap = new HashMap<WeakReference<Object>, String>();
            newObserversMap.put(new WeakReference<Object>(observer), notificationMethod);
            observersByName.put(notificationName, newObserversMap);
        }
    }

}
