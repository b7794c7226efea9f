/*
 * Plays looping ambient sounds from raw resources, several at once, each identified by a string
 * key. A fixed catalogue maps each key to an icon, localized names, a category and a resource id
 * found by name. startSound marks a key as loading with a token and then creates and starts a
 * MediaPlayer on an IO coroutine. stopSound and stopAll drop tokens and players under a lock on
 * loadingTokens and release the players off the calling thread. activeSoundKeys lists only players
 * that started and were kept, so isPlaying can be true before the key shows up there.
 */
package com.example.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AmbientSoundEngine(private val context: Context) {

    /**
     * One catalogue entry. rawResId is 0 when no raw resource matches the key's name, and
     * startSound then logs the key and does nothing.
     */
    data class AmbientItem(
        val key: String,
        val icon: String,
        val nameTr: String,
        val nameDe: String,
        val nameEn: String,
        val nameFr: String,
        val nameAr: String,
        val category: String, // "nature", "human", "animals", "emergency", "focus"
        val rawResId: Int
    )

    /**
     * Built on first access, so getRawResId runs then rather than during construction. It holds 27
     * entries, and lookups scan it with find, so a duplicate key would only ever match its first
     * entry.
     */
    val ambientList: List<AmbientItem> by lazy {
        listOf(
            // --- EMERGENCIES & URBAN (6) ---
            AmbientItem("ambulance", "🚨", "Ambulans Sireni", "Krankenwagensirene", "Ambulance Siren", "Sirène d'ambulance", "صفارة إسعاف", "emergency", getRawResId("ambulance")),
            AmbientItem("police", "🚒", "Polis & İtfaiye Sireni", "Polizei & Feuersirene", "Police & Fire Siren", "Sirène de police", "صفارة شرطة وإطفاء", "emergency", getRawResId("police")),
            AmbientItem("traffic", "🚗", "Şehir Trafiği & Korna", "Stadtverkehr & Hupe", "City Traffic & Horn", "Trafic & Klaxon", "حركة المرور والسيارات", "emergency", getRawResId("traffic")),
            AmbientItem("train", "🚆", "Hızlı Tren & Raylar", "Zug & Schienen", "Fast Train & Rails", "Train rapide & Rails", "صوت القطار والسكك", "emergency", getRawResId("train")),
            AmbientItem("airplane", "✈️", "Uçak Kabini & Jet", "Flugzeugkabine", "Airplane Cabin", "Cabine d'avion", "مقصورة الطائرة", "emergency", getRawResId("airplane")),
            AmbientItem("airport", "🛫", "Havalimanı Terminali", "Flughafenterminal", "Airport Terminal", "Terminal d'aéroport", "صالة المطار", "emergency", getRawResId("airport")),

            // --- HUMAN & SOCIAL (4) ---
            AmbientItem("applause", "👏", "Alkış & Tezahürat", "Applaus & Jubel", "Applause & Cheers", "Applaudissements", "تصفيق وهتاف", "human", getRawResId("applause")),
            AmbientItem("crowd", "👥", "İnsan Konuşmaları", "Menschengespräche", "Crowd Chatter", "Bavardage de foule", "أحاديث الناس", "human", getRawResId("crowd")),
            AmbientItem("coffee", "☕", "Kafe & Kahve Dükkanı", "Café & Kaffeehaus", "Coffee Shop", "Ambiance de café", "أجواء المقهى", "human", getRawResId("coffee")),
            AmbientItem("library", "📚", "Sessiz Kütüphane", "Ruhige Bibliothek", "Quiet Library", "Bibliothèque calme", "هدوء المكتبة", "human", getRawResId("library")),

            // --- ANIMALS (4) ---
            AmbientItem("dog", "🐕", "Köpek Havlaması", "Hundegebell", "Dog Barking", "Aboiement de chien", "نباح الكلب", "animals", getRawResId("dog")),
            AmbientItem("cat", "🐈", "Kedi Miyavlaması & Mırıltı", "Katzenmiauen & Schnurren", "Cat Meow & Purring", "Miaulement de chat", "مواء القطة والخرخرة", "animals", getRawResId("cat")),
            AmbientItem("birds", "🐦", "Cıvıldayan Kuşlar", "Vogelgezwitscher", "Chirping Birds", "Chant des oiseaux", "تغريد الطيور", "animals", getRawResId("birds")),
            AmbientItem("crickets", "🌌", "Gece & Cırcır Böcekleri", "Nacht & Grillen", "Night Crickets", "Grillons de nuit", "صراصير الليل", "animals", getRawResId("crickets")),

            // --- NATURE & RAIN & FIRE & WIND (9) ---
            AmbientItem("rain_heavy", "🌧️", "Şiddetli Yağmur", "Starker Regen", "Heavy Rain", "Pluie battante", "مطر غزير", "nature", getRawResId("rain_heavy")),
            AmbientItem("rain_light", "🌦️", "Hafif Yağmur Çiselemesi", "Leichter Nieselregen", "Light Gentle Rain", "Pluie légère", "رذاذ المطر الخفيف", "nature", getRawResId("rain_light")),
            AmbientItem("thunder", "⛈️", "Gök Gürültüsü & Fırtına", "Donner & Gewitter", "Thunder & Storm", "Tonnerre & Orage", "الرعد والعواصف", "nature", getRawResId("thunder")),
            AmbientItem("ocean", "🌊", "Okyanus Dalgaları", "Meereswellen", "Ocean Waves", "Vagues de l'océan", "أمواج المحيط", "nature", getRawResId("ocean")),
            AmbientItem("river", "💧", "Akan Nehir & Şelale", "Fluss & Wasserfall", "Flowing River Stream", "Rivière & Cascade", "مجرى النهر والشلال", "nature", getRawResId("river")),
            AmbientItem("fire", "🔥", "Şömine & Kamp Ateşi", "Kamin & Lagerfeuer", "Campfire & Fireplace", "Feu de camp & Cheminée", "نار المخيم والموقد", "nature", getRawResId("fire")),
            AmbientItem("forest", "🌲", "Derin Orman & Doğa", "Tiefer Wald & Natur", "Deep Forest & Nature", "Forêt profonde", "غابة عميقة وطبيعة", "nature", getRawResId("forest")),
            AmbientItem("wind", "💨", "Rüzgar & Hafif Esinti", "Sanfte Windbrise", "Wind Breeze", "Brise de vent", "هبوب الرياح", "nature", getRawResId("wind")),
            AmbientItem("bubbles", "🫧", "Su Kabarcıkları", "Wasserblasen", "Water Bubbles", "Bulles d'eau", "فقاعات الماء وحوض السمك", "nature", getRawResId("bubbles")),

            // --- FOCUS (4) ---
            AmbientItem("typewriter", "⌨️", "Mekanik Klavye & Daktilo", "Schreibmaschine & Tastatur", "Keyboard & Typing", "Clavier mécanique", "الكتابة على لوحة المفاتيح", "focus", getRawResId("typewriter")),
            AmbientItem("clock", "🕰️", "Saat Tik-Tak Sesi", "Uhr Ticken", "Clock Ticking", "Tic-tac d'horloge", "تكتكة الساعة", "focus", getRawResId("clock")),
            AmbientItem("meditation", "🧘", "Tibet Çanı & Meditasyon", "Klangschale & Meditation", "Singing Bowl & Meditation", "Bol chantant & Méditation", "جرس التأمل والصفاء", "focus", getRawResId("meditation")),
            AmbientItem("fan", "🌬️", "Vantilatör & Beyaz Gürültü", "Ventilator & Weißes Rauschen", "Fan & White Noise", "Ventilateur & Bruit blanc", "المروحة والضوضاء البيضاء", "focus", getRawResId("fan"))
        )
    }

    /**
     * Holds players that have started and were kept by their load. Its keys are exactly what
     * updateActiveKeys publishes.
     */
    private val activeMediaPlayers = ConcurrentHashMap<String, MediaPlayer>()
    /**
     * Sounds still loading, each with the token of its start. A stop removes the token, so the
     * load that finishes afterwards releases its player instead of storing it.
     */
    private val loadingTokens = ConcurrentHashMap<String, Any>()
    /**
     * MediaPlayer.create and release run here off the caller's thread. SupervisorJob keeps one
     * failed load from cancelling the other coroutines in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val _activeSoundKeys = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Read-only view for observers. Each update replaces the whole set rather than changing it in
     * place.
     */
    val activeSoundKeys: StateFlow<Set<String>> = _activeSoundKeys.asStateFlow()

    private fun getRawResId(resName: String): Int {
        // getIdentifier returns 0 when no raw resource has this name.
        return context.resources.getIdentifier(resName, "raw", context.packageName)
    }

    /**
     * A pending load counts as playing, so toggling during loading stops it. The token is removed,
     * and the load releases its player when it finishes.
     */
    fun toggleSound(key: String) {
        if (isPlaying(key)) {
            stopSound(key)
        } else {
            startSound(key)
        }
    }

    fun isPlaying(key: String): Boolean {
        // Loading keys count too, so a repeated start during loading returns early instead of
        // creating a second player.
        return activeMediaPlayers.containsKey(key) || loadingTokens.containsKey(key)
    }

    /**
     * Returns without effect for an unknown key, a missing resource, or a key that is already
     * loading or playing.
     */
    fun startSound(key: String) {
        if (isPlaying(key)) return

        val item = ambientList.find { it.key == key } ?: return
        val resId = item.rawResId
        if (resId == 0) {
            Log.e("AmbientEngine", "Resource not found for key: $key")
            return
        }

        // A new object for each start, matched by identity in remove(key, token). For example, if
        // start A is followed by stop and then start B, A's remove finds B's token and fails. A
        // then releases its own player instead of replacing B's.
        val token = Any()
        loadingTokens[key] = token
        scope.launch {
            try {
                // MediaPlayer.create yerel raw kaynağını yükler
                val mp = MediaPlayer.create(context, resId) ?: return@launch
                
                mp.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                mp.isLooping = true // Arka plan sesleri stop/başla yapmadan kesintisiz loop döner
                // Both channels are set to 0.9 on MediaPlayer's 0 to 1 scale.
                mp.setVolume(0.9f, 0.9f)
                
                mp.start()
                // The key is stored only after start() returns, so a sound that fails to load or
                // play never appears in activeSoundKeys. A sound stopped while it loaded is released.
                val kept = synchronized(loadingTokens) {
                    // This runs under the same lock as stopSound and stopAll. Either the stop runs
                    // first and removes the token, so this returns false, or this runs first and
                    // the stop then finds the player in activeMediaPlayers.
                    loadingTokens.remove(key, token).also { if (it) activeMediaPlayers[key] = mp }
                }
                // The token was gone or replaced, so a stop came in during loading. The player was
                // never published, so it is stopped and released here.
                if (!kept) {
                    mp.stop()
                    mp.release()
                    return@launch
                }
                
                // Publishes the newly stored key.
                updateActiveKeys()
            } catch (e: Exception) {
                // Failures are only logged. The finally block still clears the token.
                Log.e("AmbientEngine", "Error playing sound $key: ${e.message}")
            } finally {
                // This runs on every exit, including when create returns null, so isPlaying turns
                // false. The two-argument remove leaves a newer start's token in place.
                loadingTokens.remove(key, token)
            }
        }
    }

    /**
     * Handles a key that is loading, playing, or neither.
     */
    fun stopSound(key: String) {
        // Removing the token stops a pending load from keeping its player, and removing the player
        // takes ownership of it in the same locked step.
        val mp = synchronized(loadingTokens) {
            loadingTokens.remove(key)
            activeMediaPlayers.remove(key)
        }
        // Observers see the key disappear at once, before the slower release runs.
        updateActiveKeys()
        if (mp != null) {
            // Stop and release run on the IO scope. Any exception they throw is swallowed.
            scope.launch {
                try {
                    if (mp.isPlaying) mp.stop()
                    mp.release()
                } catch (e: Exception) {}
            }
        }
    }

    /**
     * Clearing every token makes each pending load release its player when it finishes instead of
     * storing it.
     */
    fun stopAll() {
        val mps = synchronized(loadingTokens) {
            loadingTokens.clear()
            // The players are copied and the map is cleared inside the lock, so no load can add a
            // player between the two steps.
            activeMediaPlayers.values.toList().also { activeMediaPlayers.clear() }
        }
        updateActiveKeys()
        
        // One coroutine stops and releases the copied players in turn, continuing past any that
        // throw.
        scope.launch {
            mps.forEach {
                try {
                    if (it.isPlaying) it.stop()
                    it.release()
                } catch (e: Exception) {}
            }
        }
    }

    private fun updateActiveKeys() {
        // Copies the keys so the flow holds a fixed set. StateFlow notifies observers only when
        // the new set differs by equality.
        _activeSoundKeys.value = activeMediaPlayers.keys.toSet()
    }
}
