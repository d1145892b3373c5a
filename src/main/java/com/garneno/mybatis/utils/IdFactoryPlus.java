/*
 * Hands out long ids through the static getId, which on first use resolves a context bean named
 * idFactory, or else an IdFactory built from environment properties, and caches it with its
 * reflected no-arg getId method. A thrown exception or a result of 0 falls back to the static
 * default IdFactory. setApplicationContext must run before any static method, since all of them
 * read the context it stores.
 */
package com.garneno.mybatis.utils;

import com.baomidou.mybatisplus.core.toolkit.IdFactory;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class IdFactoryPlus implements ApplicationContextAware {
	private static final Logger log = LoggerFactory.getLogger(IdFactoryPlus.class);
    
	private static ApplicationContext applicationContext = null;
	private static Object idFactory = null;
	private static IdFactory factory = new IdFactory();
	/**
	 * Cached with idFactory after the first successful lookup; while it is null, every getId call
	 * retries the resolution.
	 */
	private static Method method = null;
	private static final String idFactoryName = "idFactory";
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		IdFactoryPlus.applicationContext = applicationContext;
	}

	public static long getId() {
		long id = 0L;
		try {
			if (method == null) {
				if (idFactory == null) {
					try {
						idFactory = applicationContext.getBean(idFactoryName);
					} catch (NoSuchBeanDefinitionException e) {
						log.info("没有找到 {}", idFactoryName);
					}
					
					//如果容器中找不到就手动new一个
					if (idFactory == null) {
						idFactory = getPlusFactory();
					}
				}
				
				method = idFactory.getClass().getMethod("getId");
			}
			
			// A null return fails on unboxing and is caught, leaving id at 0.
			id = (Long)method.invoke(idFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//获取失败时不返回0，改用默认工厂生成
		return id == 0 ? factory.getId() : id;
	}

	/**
	 * For example, server 1 and worker 2 give new IdFactory(1, 2L); a missing, empty or
	 * non-numeric value, or no Environment bean, gives the default constructor.
	 */
	public static IdFactory getPlusFactory() {
		//手动new，从环境变量里面拿
		Optional<Environment> envOpt = getBean(Environment.class);
		if (envOpt.isPresent()) {
			Environment env = envOpt.get();
			String serverId = env.getProperty("jzt.app.server");
			String workerId = env.getProperty("jzt.app.worker");
			IdFactory idFactory = null;
			
			if (serverId != null && !serverId.equals("") && workerId != null && !workerId.equals("")) {
				try {
					idFactory = new IdFactory(Integer.parseInt(serverId), Long.parseLong(workerId));
				} catch (Exception ignore) {

                }
			}
			
			return idFactory == null ? new IdFactory() : idFactory;
		} else {
			return new IdFactory();
		}
	}
    
    public static <T> Map<String, T> getBeanMap(Class<T> clazz){
    	return applicationContext.getBeansOfType(clazz);
    }
    
    public static <T> Optional<T> getBean(Class<T> clazz) {
        Map<String, T> map = getBeanMap(clazz);
        return map.values().stream().findFirst();
    }
}
