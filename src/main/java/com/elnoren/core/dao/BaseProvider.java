package com.elnoren.core.dao;

import com.elnoren.core.provider.ProviderModel;

/**
 * Another name callers use for ProviderModel.
 */
public abstract class BaseProvider extends ProviderModel {
}
