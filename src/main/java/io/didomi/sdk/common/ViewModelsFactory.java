/*
 * Supplies ViewModel instances built with constructor arguments, which a no-argument default
 * factory cannot pass. Each static create method captures a model class plus its dependencies in a
 * fixed order. getModel then hands this factory to ViewModelProviders for an activity or fragment,
 * and the provider calls create only when no instance of that class is already kept in that scope.
 * create matches the requested class against the known models and casts the captured arguments by
 * position, so the order in each create method must match the order create reads.
 */
package io.didomi.sdk.common;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import io.didomi.sdk.ConsentRepository;
import io.didomi.sdk.ContextHelper;
import io.didomi.sdk.LanguagesHelper;
import io.didomi.sdk.VendorRepository;
import io.didomi.sdk.config.ConfigurationRepository;
import io.didomi.sdk.events.EventsRepository;
import io.didomi.sdk.notice.ConsentNoticeViewModel;
import io.didomi.sdk.notice.TVConsentNoticeViewModel;
import io.didomi.sdk.purpose.DataProcessingDetailsViewModel;
import io.didomi.sdk.purpose.PurposesViewModel;
import io.didomi.sdk.purpose.TVDataProcessingDetailsViewModel;
import io.didomi.sdk.purpose.TVPurposesViewModel;
import io.didomi.sdk.ui.UIStateRepository;
import io.didomi.sdk.user.UserRepository;
import io.didomi.sdk.userinfo.UserInfoViewModel;
import io.didomi.sdk.vendors.DeviceStorageDisclosuresViewModel;
import io.didomi.sdk.vendors.TVDeviceStorageDisclosuresViewModel;
import io.didomi.sdk.vendors.TVVendorsViewModel;
import io.didomi.sdk.vendors.VendorsViewModel;

/**
 * ModelType fixes the class that getModel returns; the NewInstanceFactory parent handles classes
 * that create does not list.
 */
public class ViewModelsFactory<ModelType extends ViewModel> extends ViewModelProvider.NewInstanceFactory {

    /**
     * This is the class getModel asks the provider for. create itself dispatches on the class the
     * provider passes in, which is this one when reached through getModel.
     */
    private final Class<ModelType> modelClass;
    /**
     * Holds the constructor arguments in the positional order create reads them; each create call
     * casts them element by element.
     */
    private final Object[] args;

    /**
     * Private, so instances come only from the static create methods, each of which pairs a model
     * class with its argument list.
     */
    private ViewModelsFactory(Class<ModelType> modelClass, Object... args) {
        this.modelClass = modelClass;
        this.args = args;
    }

    /**
     * create reads these back as args[0] to args[2]. Reordering them here without changing create
     * makes a cast fail with ClassCastException.
     */
    public static ViewModelsFactory<ConsentNoticeViewModel> createConsentNoticeViewModelFactory(ConfigurationRepository configurationRepository, EventsRepository eventsRepository, LanguagesHelper languagesHelper) {
        return new ViewModelsFactory<>(ConsentNoticeViewModel.class, configurationRepository, eventsRepository, languagesHelper);
    }

    public static ViewModelsFactory<DataProcessingDetailsViewModel> createDataProcessingDetailsViewModelFactory(ConfigurationRepository configurationRepository, EventsRepository eventsRepository, LanguagesHelper languagesHelper) {
        return new ViewModelsFactory<>(DataProcessingDetailsViewModel.class, configurationRepository, eventsRepository, languagesHelper);
    }

    public static ViewModelsFactory<DeviceStorageDisclosuresViewModel> createDeviceStorageDisclosuresViewModelFactory(ConfigurationRepository configurationRepository, VendorRepository vendorRepository, LanguagesHelper languagesHelper) {
        return new ViewModelsFactory<>(DeviceStorageDisclosuresViewModel.class, configurationRepository, vendorRepository, languagesHelper);
    }

    /**
     * Six arguments, read back as args[0] through args[5] in create; the TV purposes factory uses
     * the same order.
     */
    public static ViewModelsFactory<PurposesViewModel> createPurposesViewModelFactory(ConfigurationRepository configurationRepository, EventsRepository eventsRepository, VendorRepository vendorRepository, LanguagesHelper languagesHelper, ConsentRepository consentRepository, ContextHelper contextHelper) {
        return new ViewModelsFactory<>(PurposesViewModel.class, configurationRepository, eventsRepository, vendorRepository, languagesHelper, consentRepository, contextHelper);
    }

    /**
     * The fourth argument, the UI state repository, is read as args[3] only in the TV consent
     * notice branch.
     */
    public static ViewModelsFactory<TVConsentNoticeViewModel> createTVConsentNoticeViewModelFactory(ConfigurationRepository configurationRepository, EventsRepository eventsRepository, LanguagesHelper languagesHelper, UIStateRepository uiStateRepository) {
        return new ViewModelsFactory<>(TVConsentNoticeViewModel.class, configurationRepository, eventsRepository, languagesHelper, uiStateRepository);
    }

    public static ViewModelsFactory<TVDataProcessingDetailsViewModel> createTVDataProcessingDetailsViewModelFactory(ConfigurationRepository configurationRepository, EventsRepository eventsRepository, LanguagesHelper languagesHelper) {
        return new ViewModelsFactory<>(TVDataProcessingDetailsViewModel.class, configurationRepository, eventsRepository, languagesHelper);
    }

    public static ViewModelsFactory<TVDeviceStorageDisclosuresViewModel> createTVDeviceStorageDisclosuresViewModelFactory(ConfigurationRepository configurationRepository, VendorRepository vendorRepository, LanguagesHelper languagesHelper) {
        return new ViewModelsFactory<>(TVDeviceStorageDisclosuresViewModel.class, configurationRepository, vendorRepository, languagesHelper);
    }

    public static ViewModelsFactory<TVPurposesViewModel> createTVPurposesViewModelFactory(ConfigurationRepository configurationRepository, EventsRepository eventsRepository, VendorRepository vendorRepository, LanguagesHelper languagesHelper, ConsentRepository consentRepository, ContextHelper contextHelper) {
        return new ViewModelsFactory<>(TVPurposesViewModel.class, configurationRepository, eventsRepository, vendorRepository, languagesHelper, consentRepository, contextHelper);
    }

    public static ViewModelsFactory<TVVendorsViewModel> createTVVendorsViewModelFactory(ConfigurationRepository configurationRepository, EventsRepository eventsRepository, VendorRepository vendorRepository, LanguagesHelper languagesHelper, ConsentRepository consentRepository, ContextHelper contextHelper) {
        return new ViewModelsFactory<>(TVVendorsViewModel.class, configurationRepository, eventsRepository, vendorRepository, languagesHelper, consentRepository, contextHelper);
    }

    /**
     * The order here differs from the other factories: the consent repository and context helper
     * come before the languages helper, matching the casts in the UserInfoViewModel branch.
     */
    public static ViewModelsFactory<UserInfoViewModel> createUserInfoViewModelFactory(ConfigurationRepository configurationRepository, ConsentRepository consentRepository, ContextHelper contextHelper, LanguagesHelper languagesHelper, UserRepository userRepository) {
        return new ViewModelsFactory<>(UserInfoViewModel.class,configurationRepository,consentRepository,contextHelper,languagesHelper,userRepository);
    }

    public static ViewModelsFactory<VendorsViewModel> createVendorsViewModelFactory(ConfigurationRepository configurationRepository, EventsRepository eventsRepository, VendorRepository vendorRepository, LanguagesHelper languagesHelper) {
        return new ViewModelsFactory<>(VendorsViewModel.class, configurationRepository, eventsRepository, vendorRepository, languagesHelper);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass == ConsentNoticeViewModel.class) {
            return (T) new ConsentNoticeViewModel((ConfigurationRepository) args[0], (EventsRepository) args[1], (LanguagesHelper) args[2]);
        } else if (modelClass == TVConsentNoticeViewModel.class) {
            return (T) new TVConsentNoticeViewModel((ConfigurationRepository) args[0], (EventsRepository) args[1], (LanguagesHelper) args[2], (UIStateRepository) args[3]);
        } else if (modelClass == PurposesViewModel.class) {
            return (T) new PurposesViewModel((ConfigurationRepository) args[0], (EventsRepository) args[1], (VendorRepository) args[2], (LanguagesHelper) args[3], (ConsentRepository) args[4], (ContextHelper) args[5]);
        } else if (modelClass == DataProcessingDetailsViewModel.class) {
            return (T) new DataProcessingDetailsViewModel((ConfigurationRepository) args[0], (EventsRepository) args[1], (LanguagesHelper) args[2]);
        } else if (modelClass == TVDataProcessingDetailsViewModel.class) {
            return (T) new TVDataProcessingDetailsViewModel((ConfigurationRepository) args[0], (EventsRepository) args[1], (LanguagesHelper) args[2]);
        } else if (modelClass == TVPurposesViewModel.class) {
            return (T) new TVPurposesViewModel((ConfigurationRepository) args[0], (EventsRepository) args[1], (VendorRepository) args[2], (LanguagesHelper) args[3], (ConsentRepository) args[4], (ContextHelper) args[5]);
        } else if (modelClass == VendorsViewModel.class) {
            return (T) new VendorsViewModel((ConfigurationRepository) args[0], (EventsRepository) args[1], (VendorRepository) args[2], (LanguagesHelper) args[3]);
        }  else if (modelClass == UserInfoViewModel.class) {
            return (T) new UserInfoViewModel((ConfigurationRepository) args[0], (ConsentRepository) args[1], (ContextHelper) args[2], (LanguagesHelper) args[3], (UserRepository) args[4]);
        } else if (modelClass == DeviceStorageDisclosuresViewModel.class) {
            return (T) new DeviceStorageDisclosuresViewModel((ConfigurationRepository) args[0], (VendorRepository) args[1], (LanguagesHelper) args[2]);
        } else if (modelClass == TVDeviceStorageDisclosuresViewModel.class) {
            return (T) new TVDeviceStorageDisclosuresViewModel((ConfigurationRepository) args[0], (VendorRepository) args[1], (LanguagesHelper) args[2]);
        } else if (modelClass == TVVendorsViewModel.class) {
            return (T) new TVVendorsViewModel((ConfigurationRepository) args[0], (EventsRepository) args[1], (VendorRepository) args[2], (LanguagesHelper) args[3]);
        }
        // Unlisted classes go to NewInstanceFactory, which builds them through a public
        // no-argument constructor and throws a RuntimeException if it cannot.
        return super.create(modelClass);
    }

    /**
     * Instances are stored in the activity's ViewModelStore keyed by class. A second call for the
     * same class returns the first instance, and this factory's arguments are not used again. The
     * model lives until the activity is finally destroyed.
     */
    public ModelType getModel(final FragmentActivity activity) {
        return ViewModelProviders.of(activity, this).get(modelClass);
    }

    /**
     * Works like the activity variant but is scoped to the fragment, so the instance is shared
     * only within that fragment and is cleared with it.
     */
    public ModelType getModel(final Fragment fragment) {
        return ViewModelProviders.of(fragment, this).get(modelClass);
    }
}
