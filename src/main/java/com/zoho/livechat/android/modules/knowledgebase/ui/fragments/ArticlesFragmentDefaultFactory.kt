/*
 * Supplies the ViewModelProvider.Factory for a fragment's lazily built view model, computed afresh
 * on each call of this zero-argument function.
 */
package com.zoho.livechat.android.modules.knowledgebase.ui.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy
import kotlin.jvm.internal.Lambda

// Falls back to the fragment's own default factory when the owner doesn't provide one.
class `ArticlesFragment$special$$inlined$viewModels$default$5`(private val thisViewModels: Fragment, private val ownerDelegate: Lazy<ViewModelStoreOwner>) : Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory> {
    /**
     * Reading ownerDelegate.value resolves the lazy owner at this point; an owner without
     * HasDefaultViewModelProviderFactory makes the safe cast yield null, so the Elvis operator
     * picks the fragment's factory.
     */
    public override operator fun invoke(): ViewModelProvider.Factory = (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: thisViewModels.getDefaultViewModelProviderFactory()
}
