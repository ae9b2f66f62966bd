/*
 * Declares the Koin bindings for the auth screens: view models are built on request, with each
 * get() filled from whatever definition of the required type is loaded, and shared services are
 * held as singletons.
 */
package fr.synonia.auth.di

import fr.synonia.auth.api.NRJAuth
import fr.synonia.auth.R
import fr.synonia.auth.network.OkHttpClientFactory
import fr.synonia.auth.network.ServiceBuilder
import fr.synonia.auth.network.api.AccountApi
import fr.synonia.auth.network.api.BrandsApi
import fr.synonia.auth.setting.AuthSharedPref
import fr.synonia.auth.ui.editinfo.EditInfoViewModel
import fr.synonia.auth.ui.forgotten.ForgottenPasswordViewModel
import fr.synonia.auth.ui.login.LoginViewModel
import fr.synonia.auth.ui.modifyemail.ModifyEmailViewModel
import fr.synonia.auth.ui.modifyinfo.ModifyInfoViewModel
import fr.synonia.auth.ui.modifypwd.ModifyPasswordViewModel
import fr.synonia.auth.ui.profile.ProfileViewModel
import fr.synonia.auth.ui.signup.SignUpCreateAccountViewModel
import fr.synonia.auth.ui.signup.SignUpFillAccountViewModel
import fr.synonia.auth.ui.signup.SignUpMergeAccountViewModel
import fr.synonia.auth.utils.ImageLoader
import fr.synonia.auth.utils.NRJAuthDateFormatter
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Each get() is resolved by the expected parameter type, so every such type needs exactly one
 * loaded definition or resolution fails when that view model is first requested.
 */
private val authModule = module {
    viewModel { LoginViewModel(androidApplication(), get(), get()) }
    viewModel { ForgottenPasswordViewModel(get(), get(), get()) }
    viewModel { SignUpCreateAccountViewModel(androidApplication(), get(), get()) }
    viewModel { SignUpFillAccountViewModel(get(), get(), get()) }
    viewModel { SignUpMergeAccountViewModel(get(), get(), get()) }
    viewModel { ProfileViewModel(androidApplication(), get(), get()) }
    viewModel { ModifyPasswordViewModel(androidApplication(), get(), get()) }
    viewModel { ModifyInfoViewModel(androidApplication(), get(), get()) }
    viewModel { ModifyEmailViewModel(androidApplication(), get(), get()) }
    viewModel { EditInfoViewModel(androidApplication()) }
    single { AuthSharedPref(androidApplication()) }
    // Singles are built lazily on first request and then reused, so NRJAuth.debug, and
    // NRJAuth.baseUrl below, are read once at that moment; later changes to them are not seen.
    single { OkHttpClientFactory.build(androidApplication(), NRJAuth.debug) }
    single { ServiceBuilder.build(AccountApi::class.java, NRJAuth.baseUrl, get()) }
    // The brands URL comes from an Android string resource rather than from NRJAuth.
    single { ServiceBuilder.build(BrandsApi::class.java, androidApplication().getString(R.string.nrjauth_brands_url), get()) }
    single { NRJAuthDateFormatter() }
    single { ImageLoader() }
}

/**
 * Returns the same Module instance on every call.
 */
fun getAuthModules(): Module = authModule
