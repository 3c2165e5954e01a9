/*
 * Plain holder that pairs a ServicesListStatus with a raw list of services and an AppSaleStatus.
 * It has no logic and is not Parcelable, and every field stays null until its setter is called.
 */
package com.melsatro.entities;

import com.melsatro.entities.enums.ServicesListStatus;

import java.util.List;

public class ServicesListResult {
    private ServicesListStatus status;
    /**
     * A raw List; the caller decides the element type.
     */
    private List services;
    private AppSaleStatus appSaleStatus;

    public ServicesListStatus getStatus() {
        return status;
    }

    public void setStatus(ServicesListStatus status) {
        this.status = status;
    }

    public List getServices() {
        return services;
    }

    public void setServices(List services) {
        this.services = services;
    }

    public AppSaleStatus getAppSaleStatus() {
        return appSaleStatus;
    }

    public void setAppSaleStatus(AppSaleStatus appSaleStatus) {
        this.appSaleStatus = appSaleStatus;
    }
}
