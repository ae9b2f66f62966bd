/*
 * Builds dynamic proxies that forward each interface call to the public method with the same name
 * and parameter types on a wrapped object, which need not implement that interface. A getProxified
 * call returns the wrapped object, results declared as an interface type are wrapped again, and
 * exceptions from the target are rethrown unwrapped.
 */
package com.valbedex.arnage.common;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ProxyUtil
{
	/**
	 * Cached reflection handle for getProxified, looked up on first use.
	 */
	protected static Method mProxifiedMethod;

	public static interface ProxyObject
	{
		public Object getProxified();
	}

	public static Object getProxified(Object instance)
	{
		if(instance == null)
		{
			return null;
		}

		// The instance must implement ProxyObject, as proxies from the single-interface
		// newInstance do; other objects throw ClassCastException.
		return ((ProxyObject)instance).getProxified();
	}

	protected static Method getProxifiedMethod() throws NoSuchMethodException
	{
		if(mProxifiedMethod == null)
		{
			mProxifiedMethod = ProxyObject.class.getMethod("getProxified");
		}

		return mProxifiedMethod;
	}

	public static Object newInstance(final ClassLoader classLoader, final Object proxified, final Class<?>[] interfaces)
	{
		if(proxified == null)
		{
			return null;
		}

		return Proxy.newProxyInstance(classLoader, interfaces, new InvocationHandler()
		{
			@Override
			public Object invoke(Object object, Method method, Object[] args) throws Throwable
			{
				// Intercept getProxified call
				if(method.equals(getProxifiedMethod()))
				{
					return proxified;
				}

				// Execute method on proxified object
				Object out;
				try
				{
				// getMethod finds only public methods; if none matches, the NoSuchMethodException
				// leaves through the proxy call.
				out = proxified.getClass()
				// Get method
				.getMethod(method.getName(), method.getParameterTypes())
				// Call method
				.invoke(proxified, args);
				}
				catch(InvocationTargetException e)
				{
					// Rethrows the target's own exception instead of the reflection wrapper.
					throw e.getCause();
				}

				// Check return type
				Class<?> outType = method.getReturnType();

				// Wrap out object within interface proxy
				if((outType == null) || !outType.isInterface())
				{
					return out;
				}

				// Return interface proxy
				return ProxyUtil.newInstance(out, outType);
			}
		});
	}

	public static Object newInstance(Object proxified, Class<?>[] interfaces)
	{
		// The interfaces are used as given, so ProxyUtil.getProxified works on the result only if
		// ProxyObject is among them.
		return newInstance(ProxyUtil.class.getClassLoader(), proxified, interfaces);
	}

	@SuppressWarnings("unchecked")
	public static <A> A newInstance(final Object proxified, Class<A> interfaceClass)
	{
		// Adds ProxyObject so the result can be unwrapped with getProxified.
		return (A)newInstance(ProxyUtil.class.getClassLoader(), proxified, new Class[]{interfaceClass, ProxyObject.class});
	}
}
