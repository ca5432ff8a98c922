/*
 * Stand-in for the InstallShield MultiPlatform runtime (not the product): the product service,
 * keeping the product bean's properties.
 */
package com.installshield.product.service.product;

import com.installshield.wizard.service.ServiceException;

import java.util.Properties;

/**
 * Sets properties of the product bean.
 */
public class ProductService {
    private Properties productProperties;

    public ProductService(Properties productProperties) {
        this.productProperties = productProperties;
    }

    /**
     * Sets a property of the product bean; this host has one product bean, so the product
     * file and bean id name it only.
     */
    public void setProductBeanProperty(String productFile, String beanId, String property, Object value) throws ServiceException {
        productProperties.setProperty(property, String.valueOf(value));
    }
}
