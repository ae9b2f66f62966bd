/*
 * Holds the app's configuration: genre and app lists, selection and result labels, marketing
 * banner settings, editorial and mixtape details, legal text, terms, cards and a set of menu
 * on/off flags. It implements Parcelable, so it can be passed through Android Parcels.
 * writeToParcel writes every field in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. The menu and form flags are private and are reached
 * only through getter and setter methods. The account web view URL is derived from two private URL
 * fields.
 */
package fr.synonia.nrj.models

import android.os.Parcel
import android.os.Parcelable

class AppInfos : Parcelable {
    /**
     * The lists start empty but are nullable. The Parcel constructor replaces them with what the
     * parcel holds, and a list written as null comes back as null.
     */
    var genres: java.util.ArrayList<Genre>? = ArrayList()
    var apps: java.util.ArrayList<App>? = ArrayList()
    var genreSelectionLabel: String? = null
    var genreSelectionSubLabel: String? = null
    var highlightedSelectionLabel: String? = null
    var highlightedSelectionWebRadios: java.util.ArrayList<Int>? = ArrayList()
    var marketingLabel: String? = null
    var marketingCapping = 0
    var marketingBannerUrl: String? = null
    var marketingRedirectUrl: String? = null
    /**
     * This flag is read through isFormEnabled() and written through setForm(); no property
     * accessor is exposed.
     */
    private var isFormEnabled = false
    /**
     * Unlike the menu and form flags, hasHd is a public property with no separate getter or
     * setter.
     */
    var hasHd = false
    var legals: String? = null
    var resultGenreLabel: String? = null
    var resultGenreSubLabel: String? = null
    var editorialLabel: String? = null
    var editorialUrl: String? = null
    /**
     * Every menu flag defaults to false and is reachable only through its has…Menu and set…Menu
     * pair. The exception is podcastsRestricted, which uses getPodcastRestricted and
     * setPodcastRestricted.
     */
    private var podcastsMenu = false
    private var videosMenu = false
    private var podcastsRestricted = false
    private var wallMenu = false
    private var frequenciesMenu = false
    private var applicationsMenu = false
    private var marketingMenu = false
    private var editorialMenu = false
    private var thematicRestrictedMenu = false
    private var mixtapeMenu = false
    private var accountMenu = false
    var mixtapeImageUrl: String? = null
    var mixtapeLabel: String? = null
    var mixtapeLabelColor: String? = null
    var followUs: FollowUs? = null
    var terms: java.util.ArrayList<Term>? = ArrayList()
    var cards: java.util.ArrayList<Card>? = ArrayList()
    /**
     * These are two candidate URLs for the account web view. Only their setters are public, and
     * accountWebViewUrl chooses between them.
     */
    private var primaryWebViewUrlString: String? = null
    private var backupWebViewUrlString: String? = null

    /**
     * It returns the primary URL unless that is null, and only then falls back to the backup. For
     * example, a null primary with a set backup gives the backup, and two nulls give null.
     */
    val accountWebViewUrl : String?
        get() = if (primaryWebViewUrlString == null) backupWebViewUrlString else primaryWebViewUrlString

    /**
     * It scans the list linearly and returns the first card whose action equals the argument, so
     * with duplicate actions the earliest card wins. It returns null when cards is null, empty or
     * has no match.
     */
    fun getCardByType(action: Card.Action): Card? {
        cards?.forEach {
            if (it.action == action) {
                return it
            }
        }
        return null
    }

    fun isFormEnabled(): Boolean {
        return isFormEnabled
    }

    fun setForm(form: Boolean) {
        isFormEnabled = form
    }

    fun getPodcastRestricted(): Boolean {
        return podcastsRestricted
    }

    fun setPodcastRestricted(podcastRestricted: Boolean) {
        podcastsRestricted = podcastRestricted
    }

    fun setPrimaryWebViewUrlString(primaryWebViewUrlString: String?) {
        this.primaryWebViewUrlString = primaryWebViewUrlString
    }

    fun setBackupWebViewUrlString(backupWebViewUrlString: String?) {
        this.backupWebViewUrlString = backupWebViewUrlString
    }

    fun hasAccountMenu(): Boolean {
        return accountMenu
    }

    fun hasApplicationsMenu(): Boolean {
        return applicationsMenu
    }

    fun hasEditorialMenu(): Boolean {
        return editorialMenu
    }

    fun hasFrequenciesMenu(): Boolean {
        return frequenciesMenu
    }

    fun hasMarketingMenu(): Boolean {
        return marketingMenu
    }

    fun hasMixtapeMenu(): Boolean {
        return mixtapeMenu
    }

    fun hasPodcastsMenu(): Boolean {
        return podcastsMenu
    }

    fun hasThematicRestrictedMenu(): Boolean {
        return thematicRestrictedMenu
    }

    fun hasVideosMenu(): Boolean {
        return videosMenu
    }

    fun hasWallMenu(): Boolean {
        return wallMenu
    }

    fun setAccountMenu(account: Boolean) {
        accountMenu = account
    }

    fun setApplicationsMenu(applicationsMenu: Boolean) {
        this.applicationsMenu = applicationsMenu
    }

    fun setEditorialMenu(editorialMenu: Boolean) {
        this.editorialMenu = editorialMenu
    }

    fun setFrequenciesMenu(frequenciesMenu: Boolean) {
        this.frequenciesMenu = frequenciesMenu
    }

    fun setMarketingMenu(marketingMenu: Boolean) {
        this.marketingMenu = marketingMenu
    }

    fun setMixtapeMenu(mixtape: Boolean) {
        mixtapeMenu = mixtape
    }

    fun setPodcastsMenu(podcastsMenu: Boolean) {
        this.podcastsMenu = podcastsMenu
    }

    fun setThematicRestrictedMenu(thematicRestrictedMenu: Boolean) {
        this.thematicRestrictedMenu = thematicRestrictedMenu
    }

    fun setVideosMenu(videosMenu: Boolean) {
        this.videosMenu = videosMenu
    }

    fun setWallMenu(wallMenu: Boolean) {
        this.wallMenu = wallMenu
    }

    /**
     * The no-argument constructor keeps the field defaults: empty lists, null strings, false flags
     * and a capping of 0.
     */
    constructor()

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side without the other misaligns every later read.
     */
    protected constructor(`in`: Parcel) {
        genres = `in`.createTypedArrayList(Genre.CREATOR)
        apps = `in`.createTypedArrayList(App.CREATOR)
        genreSelectionLabel = `in`.readString()
        genreSelectionSubLabel = `in`.readString()
        highlightedSelectionLabel = `in`.readString()
        // A fresh list is created first because readList appends into an existing list rather than
        // returning a new one.
        highlightedSelectionWebRadios = ArrayList()
        `in`.readList(highlightedSelectionWebRadios!!, Int::class.java.classLoader)
        marketingLabel = `in`.readString()
        marketingCapping = `in`.readInt()
        marketingBannerUrl = `in`.readString()
        marketingRedirectUrl = `in`.readString()
        // Each boolean travels as a single byte; 0 reads as false and any other value as true.
        isFormEnabled = if (`in`.readByte().toInt() == 0) false else true
        hasHd = if (`in`.readByte().toInt() == 0) false else true
        legals = `in`.readString()
        resultGenreLabel = `in`.readString()
        resultGenreSubLabel = `in`.readString()
        editorialLabel = `in`.readString()
        editorialUrl = `in`.readString()
        podcastsMenu = if (`in`.readByte().toInt() == 0) false else true
        videosMenu = if (`in`.readByte().toInt() == 0) false else true
        podcastsRestricted = if (`in`.readByte().toInt() == 0) false else true
        wallMenu = if (`in`.readByte().toInt() == 0) false else true
        frequenciesMenu = if (`in`.readByte().toInt() == 0) false else true
        applicationsMenu = if (`in`.readByte().toInt() == 0) false else true
        marketingMenu = if (`in`.readByte().toInt() == 0) false else true
        editorialMenu = if (`in`.readByte().toInt() == 0) false else true
        thematicRestrictedMenu = if (`in`.readByte().toInt() == 0) false else true
        mixtapeMenu = if (`in`.readByte().toInt() == 0) false else true
        accountMenu = if (`in`.readByte().toInt() == 0) false else true
        mixtapeImageUrl = `in`.readString()
        mixtapeLabel = `in`.readString()
        mixtapeLabelColor = `in`.readString()
        // followUs is nested as its own Parcelable and is rebuilt with the FollowUs class loader.
        followUs = `in`.readParcelable(FollowUs::class.java.classLoader)
        terms = `in`.createTypedArrayList(Term.CREATOR)
        cards = `in`.createTypedArrayList(Card.CREATOR)
        primaryWebViewUrlString = `in`.readString()
        backupWebViewUrlString = `in`.readString()
    }

    /**
     * Fields are written in the same order the Parcel constructor reads them. Booleans become 1 or
     * 0 bytes, and nullable lists and strings are written as they stand.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(genres)
        dest.writeTypedList(apps)
        dest.writeString(genreSelectionLabel)
        dest.writeString(genreSelectionSubLabel)
        dest.writeString(highlightedSelectionLabel)
        dest.writeList(highlightedSelectionWebRadios)
        dest.writeString(marketingLabel)
        dest.writeInt(marketingCapping)
        dest.writeString(marketingBannerUrl)
        dest.writeString(marketingRedirectUrl)
        dest.writeByte((if (isFormEnabled) 1 else 0).toByte())
        dest.writeByte((if (hasHd) 1 else 0).toByte())
        dest.writeString(legals)
        dest.writeString(resultGenreLabel)
        dest.writeString(resultGenreSubLabel)
        dest.writeString(editorialLabel)
        dest.writeString(editorialUrl)
        dest.writeByte((if (podcastsMenu) 1 else 0).toByte())
        dest.writeByte((if (videosMenu) 1 else 0).toByte())
        dest.writeByte((if (podcastsRestricted) 1 else 0).toByte())
        dest.writeByte((if (wallMenu) 1 else 0).toByte())
        dest.writeByte((if (frequenciesMenu) 1 else 0).toByte())
        dest.writeByte((if (applicationsMenu) 1 else 0).toByte())
        dest.writeByte((if (marketingMenu) 1 else 0).toByte())
        dest.writeByte((if (editorialMenu) 1 else 0).toByte())
        dest.writeByte((if (thematicRestrictedMenu) 1 else 0).toByte())
        dest.writeByte((if (mixtapeMenu) 1 else 0).toByte())
        dest.writeByte((if (accountMenu) 1 else 0).toByte())
        dest.writeString(mixtapeImageUrl)
        dest.writeString(mixtapeLabel)
        dest.writeString(mixtapeLabelColor)
        // The incoming flags are passed on to the nested FollowUs parcelable.
        dest.writeParcelable(followUs, flags)
        dest.writeTypedList(terms)
        dest.writeTypedList(cards)
        dest.writeString(primaryWebViewUrlString)
        dest.writeString(backupWebViewUrlString)

    }

    /**
     * Returns 0, meaning no special contents such as file descriptors are flagged.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppInfos?> = object : Parcelable.Creator<AppInfos?> {
            override fun createFromParcel(source: Parcel): AppInfos? {
                return AppInfos(source)
            }

            // Every slot of the new array starts as null.
            override fun newArray(size: Int): Array<AppInfos?> {
                return arrayOfNulls(size)
            }
        }
    }
}
