/**
 * Holds the game's fixed display text as public static constants: single labels and prompts, plus
 * ordered string arrays for menus, stats, characters, equipment slots, dialogue, help, actions,
 * items, status lines, monsters, skills, messages, hints, locations and quests. The class declares
 * no methods and no instance state, so readers pick entries by field name or by array position,
 * and the order inside each array is what ties an index to its text. Several arrays keep empty
 * strings in some slots so that later entries stay at their positions. The longer texts mark line
 * and page breaks with the literal two-character sequences "/n" and "/p" rather than Java escape
 * characters, so a single constant can carry several screen lines.
 */
public final class GameStrings {

    // ==================== Sound Menu ====================

    /** Sound label. */
    public static final String soundLabel = "Sound";

    /** Quit‑game confirmation. */
    public static final String quitGamePrompt = "Quit Game?";

    /** Music label. */
    public static final String musicLabel = "Music";

    /** Volume label. */
    public static final String volumeLabel = "Volumn";

    /** Prompt to enable sounds. */
    public static final String enableSoundsPrompt = "Enable Sounds?";

    // ==================== Main/Loading Screen ====================

    /** Loading text. */
    public static final String loadingText = "Loading...";

    /** Exit prompt. */
    public static final String exitPrompt = "Exit?";

    /** "Yes" label. */
    public static final String yesLabel = "Yes";

    /** "No" label. */
    public static final String noLabel = "No";

    /** Publisher name. */
    public static final String publisherName = "Tidewater Games";

    /** Version text. */
    public static final String versionText = "v1.0.2";

    /** Copyright line. */
    public static final String copyrightText = "(C)Lanternfish Media";

    // ==================== Main Menu ====================

    /** Main menu item labels. */
    public static final String[] mainMenuItems = {
        "CONTINUE",
        "NEW GAME",
        "MAIN MENU",
        "SOUND",
        "HELP",
        "ABOUT",
        "QUEST",
        "ITEM",
        "EQUIP",
        "STATUS",
        "SKILL",
        "EXIT GAME",
        "QUIT GAME"
    };

    // ==================== Dialogue ====================

    /** End marker text. */
    public static final String endMarker = "~ End ~";

    // ==================== Character Dialogue ====================

    /** Talk label. */
    public static final String talkLabel = "Talk";

    /** Reward label. */
    public static final String rewardLabel = "Reward";

    // ==================== Inventory ====================

    /** Item label prefix. */
    public static final String itemLabel = "Item:";

    /** Finished label. */
    public static final String finishedLabel = "Finished";

    // ==================== Stat Names ====================

    /**
     * Primary stat abbreviations.
     */
    public static final String[] statNames = {
        "STR",
        "VIT",
        "INT",
        "AGI",
        "HP",
        "MP",
        "LV",
        "EXP"
    };

    /**
     * Combat stat names.
     */
    public static final String[] combatStatNames = {
        "ATT",
        "DEF",
        "HIT",
        "CRT"
    };

    // ==================== Character Names ====================

    /**
     * Character display names.
     */
    public static final String[] characterNames = {
        "Heidel",
        "Keya",
        "Both"
    };

    // ==================== Equipment Slot Names ====================

    /**
     * Equipment slot names.
     */
    public static final String[] equipSlotNames = {
        "Weapon",
        "Head",
        "Body",
        "Limb",
        "Trinket"
    };

    // ==================== Story / Introduction ====================

    /** Game introduction and control instructions. */
    public static final String introText =
        "[INTRODUCTION]/n"
        + " Infamous throughout the pirate world, Blackbeard was the most revered and feared pirate of the seven seas, stealing treasure from any ship that would cross his path. Legend has it his loot was never found. Pirates looking for fame and fortune now travel far and wide in search of the famous buried treasure of Blackbeard./n/n"
        + "[CONTROL]/n"
        + "Left Softkey-Cancel/n"
        + "Right Softkey-Menu/Skip Dialogue/n"
        + "Fire key-Attack/Select/n"
        + "Directional key-Move/n"
        + "1-Use item/n3-Use Skill/n5-Attack/Select/n7-Switch Skill/n9-Switch Character/n2/4/6/8-Move";

    /** Game about and support information. */
    public static final String aboutText =
        "[ABOUT]/n"
        + "/nBlackbeard Treasure/n"
        + "/nv1.0.2/n"
        + "/n[SUPPORT]/n"
        + "/n[TIDEWATER GAMES]/n"
        + "/nwww.tidewatergames.example/n"
        + "support@tidewatergames.example/n/n";

    /**
     * Story introduction text.
     */
    public static final String storyText =
        "When Blackbeard died, the secret of his treasure died, too. Many question he ever had one. But this has not stopped counltess pirates from across the world from setting sail in search of the fabled treasure and to claim the bounty and fame for their own. Heidel dreams of finding the lost treasure and on his journey finds himself chasing a wholly different treasure with a unique ally. His adventure begins..";

    /**
     * Story dialogue lines.
     */
    public static final String[] dialogueLines = {
        "Woohoo, I've found the legendary treasure! And it's all mine. I'm the richest pirate in the world!",
        "Avast sprog! How in the old salty sea dare ye enter me cabin!",
        "You are no match for me, Ghost! You must be the spirit of the devil pirate Blackbeard!",
        "Arrr, unfortunately fer ye I'm still breathin' which be somethin' ye won't be doin'in a moment!",
        "I should not be underestimated Blackbeard!",
        "I won't give up that easily! The treasure is mine!",
        "Ye will never win! Ye got no beard! Come back and find me when ye got more than just stubble on ye face!",
        "Ah!!!!!",
        "It was just a dream! I was so close to Blackbeard's treasure! Maybe the dream will bring me luck in my search for his cursed booty.",
        "Wow! What a huge ship! It must have 20 cannons on deck?,",
        "The Juggernaut can sink even the mightiest vessel that tries to run from us!",
        "Is that there a firedrake ball ye be wearin?",
        "My father gave it to me.  How did you know it was a firedrake ball?",
        "I be a barnacle-covered pirate, I be knowin' a lot about treasure, and a bottle of grog! Interested in a little secret?",
        "What kind of secret?",
        "The secret to Blackbeard's treasure.",
        "Blackbeard's treasure? He never told anyone where he buried his treasure.",
        "Sure, He be as cunning as a fox! He never told any of his whenches about the treasure. I's bein' one of his sailors fer years and been to many places with him. I could venture a guess or two for certain. The treasure must be in one o' those places. And if you'll go lookin I'll  be tellin' ye about it",
        "Why don't you find it yourself?",
        "Look at me barnacle-covered and frail body! I's too old to bear the rages of the sea",
        "So why me?",
        "Ye have the instincts of a true pirate. And ye bear a firedrake ball, aye'",
        "Haha! Then how shall we split the treasure, if it really exists?",
        "Ye can plunder most of the loot, this soul need little to satisfy me old bones",
        "OK, done! Where should I look for the treasure",
        "Try yer luck in the western desert. Few scallywags like to set sail there. Here's a bag of gold, a ship in the harbor can take ye there.",
        "Thanks. I'll be on my way.",
        "Hey, guys. Can you take me to the western desert?",
        "Why would we want to sail there?",
        "Maybe some gold will change your mind?",
        "Ah, now you're talking!",
        "This be Pirate Town! Everybody here be pirates! Makes this old bag of bones proud!",
        "Good fortunes to you, me son!",
        "Enjoy your trip!",
        "Gangway!",
        "See the tavern over there? You can buy items and enjoy a pint of grog there. ",
        "The road behind me leads to a dangerous place to be.",
        "It's sunny. A good day for sailing.",
        "Pirates like drinking, gambling, and debauchery, I know I do",
        "Yo-ho-ho! Where is me grog!",
        "My brother has gone off into the forest for adventure. I haven't heard anything from him yet! Please let me know if he is okay.",
        "Go rest in the inn to save your adventure.",
        "I am studying on how to make mana potions. Do you have any samples to give?",
        "Thanks for your sample! These are some of my experimental results. Please take them.",
        "I miss Greedy island, they had the most delicious local food, now all that is left is a deserted island, destroyed by a huge tsunami a few years ago.",
        "Really? I'm sure some people have survived!",
        "I bet there's no one left.",
        "Wow! This is exactly the flavour I was looking for! Thanks for satisfing my appetite again. Please accept this gift.",
        "Rest and save your adventure in the inn.",
        "There be rumors that a ghost ship has been seen floating on the sea. Pity that I have never seen it.",
        "Pity? You think it's lucky to meet a Ghost ship?",
        "Ye canna reckon! A real pirate is always dreaming of coming across a Ghost ship and defeating it!",
        "Oh! Well, in that case...",
        "If ye can kill the Ghost ship captain, you will have proven yourself worthy to the seas!",
        "Well done! Lad. The future sea is yours. Hahhah!",
        "no use",
        "Rest in the inn?",
        "That's what they say! All business men are cunning. Heh heh.",
        "Your progress has been saved.",
        "Take a rest?",
        "Hey! What are you doing?!",
        "Good luck! Here is your stop.",
        "Goodness! They should have told me earlier they didn't know the way to the desert!.",
        "Help!",
        "Even a pirate like me should show mercy.",
        "Thanks for saving me! My name is Keya the dragon",
        "I am the pirate Heidel. How did you end up here?",
        "I'm searching for firedrake balls.",
        "Like this one? What for?",
        "Oh? You have one? There is a legend that if you find all six firedrake balls, you will be granted one wish.",
        "Well, If you help me find Blackbeard's treasure, this one will be yours.",
        "Really?  I can agree to that!",
        "Great!",
        "Do you know Rave?",
        "Rave? Why?",
        "His brother Rant is worried about him and asked me to find him.",
        "Oh, my! I am Rave. I should have told him that I'm safe. I am studying the wildlife out here and I completely forgot!",
        "Would you please take a message to him?",
        "There are far more monsters in the Woodland recently. Can you help me slay them?",
        "Thanks so much!",
        "I was attacked by the monsters in Woodland and dropped some seeds that I would like to study. Can you help me get the seeds back from the monsters?",
        "Thanks! With these seeds we can save Woodland!",
        "There is a dangerous dragon hidden in Woodland that has mysterious power.",
        "It's low tide, we can't sail out yet.",
        "We can take you back to Pirate Town on our ship.",
        "There are many monsters hunting around Woodland lately. Please be careful.",
        "Welcome to our expedition camp.",
        "You're still alive! Thank goodness, I didn't think you could make it through those monsters!",
        "Thanks for the confidence...",
        "Finally! we've made it to the desert.",
        "Blackbeard's treasure, here we come!",
        "I can't cross over the quicksand.",
        "No problem! I can fly us over.",
        "There's nothing! Just sand everywhere...",
        "At least we were able to find a firedrake ball as a consolation prize.",
        "Look at all the skeletons around here, they must have been looking for the treasure too.",
        "There're a lot more sandworms crawling around the camp and eating our provisions during the night. Can you help us kill those annoying pests?",
        "Thanks so much for your help.",
        "A sandworm poisoned me! Can you find Damoss for an antidote? I'm afraid I might not last much longer..",
        "What can I do for you?",
        "Annie has been poisoned by a sandworm. Do you have an antidote you can give me?",
        "Ok, I will prepare some medicine right away!",
        "The antidote is ready. It will only be effective for three minutes, you must bring it to Annie as quickly as you can!",
        "You've saved me, Thank you!",
        "I've lost my supplies when I was fending off some sandworms. Can you help me retrieve them?",
        "Is this what you are looking for?",
        "Yes, it is!",
        "Can you give the supplies to Damoss, he needs them urgently.",
        "Thank you for bringing me this, Heidel! I'm relieved to know that Annie has been cured.",
        "I'm so thirsty?",
        "It's nice to have a taste of refreshing water!",
        "Please take this gift for quenching my thirst",
        "Help! Help!",
        "Thank you for saving me!",
        "Hi, I'm Damoss.",
        "Where's the loot? Just another firedrake ball.",
        "Have more patience, Hiedel, we'll find them!",
        "Let's go back to Pirate town. How are we going to make our way back? The sea is too wide for you to fly over.",
        "Don't worry, let's try our luck by the seaside.",
        "Did you find the booty?",
        "No, I've searched everywhere, but there was nothing.",
        "We did find two firedrake balls though!",
        "Bilge-sucking pox-covered landlubber's bad luck!",
        "Ah, then it must be on the Greedy Island, on the other side of the sea. Blackbeard travelled there several times while i swabbed his deck.  You'll be findin even fewer pirates willin to travel there. But it may be hidden in the caves!",
        "Greedy Island? I heard ships never make it there, they get smashed on the rocks or swallowed by the whirlpools.",
        "True, but I went there wit' Blackbeard. It's a cutthroat trip! Luck fer ye, I remember the trick.  When u come across a whirlpool, remember to steer in the opposite direction of the whirlpool's flow or ye will be lost forver.",
        "I don't own a ship, how can I go?",
        "Some of me ol' seadogs will take ye, but ye need to give me some collateral, I have given the rest of me coin to convince them to allow ye on their ship.",
        "I have nothing to give you.",
        "How about them firedrake balls?",
        "But these firedrake balls belong to Keya.",
        "It's okay Heidel, we can get them back when find the treasure!  Here they are, Whitebeard.",
        "Fair winds, me mateys! I will give them back when ye find the booty. And though the Juggernaut flies a Pirate's flag, be mindful of pirates!",
        "There is a shipwreck over there!",
        "And it's firing right at us! Quickly guys, get ready for a fight!",
        "The lower decks are flooding quickly, we need to make repairs!",
        "Let's anchor near the shipwreck, maybe we can scavenge something from that ship.",
        "'Tis a true pirate's life to be scavenging.",
        "It's chilly in here!",
        "Don't worry Keya, I smell treasure near!",
        "I am the bringer of death and I am hungry! Let me feast on your souls! Are you afraid?\ufffd Hahaha\ufffd",
        "No, but you will be!",
        "Stupid skeleton broke my ship, now I'll use your bones to repair it!",
        "Look! I found two more firedrake balls, Heidel!",
        "No gold, though! And here I thought I was actually going to finally find something.",
        "We've finished the repairs, but if we suffer another attack, I'm not sure she will stay afloat.",
        "Let's head back to the harbour, I'm not going down with this ship until I find my treasure!",
        "Set sail back to the Harbour!",
        "We didn't find any treasure, except a phantom wreck. You do know where the treasure is?",
        "Oh? A ghostship?",
        "It nearly sank our ship!",
        "So what did ye find?",
        "Just another two firedrake balls for Keya! And I am beginning to get impatient.",
        "Forgive this ol' seadog here! Me brain is not as sharp as it used to be. I will pay for the repairs...Oh, I remember now! Steer left at the second whirlpool. I can't be wrong!",
        "Sure hope so! You old fart...",
        "What?! I could not hear ye? Did you say I have a good heart?...why thank ye lad...",
        "Is this Greedy Island? It's so wonderful! ",
        "Only a chest full of treasure is wonderful to me. Where's this cave?",
        "Oh no! There is magic here that's preventing me from flying.",
        "That's fine, then stick near me!",
        "What's going on here?",
        "Our village elder has been missing since last night.",
        "Any clues?",
        "We found a shoe at the north-end of the village.",
        "Have you seen the village elder of Greedy Village?",
        "What! you are talking to him right now!",
        "Hey! I never met you before... how did you get here anyway?",
        "Last night, I was awakened by some noise. When I opened my eyes, I saw I was being carried by a swarm of bats. They threw me on the ground after some time, and I fainted. When I opened my eyes again, I see you.",
        "I guess the bats didn't think your blood was fresh enough...",
        "Nonsense! I am strong enough to knock you out!",
        "Sorry! I was just kidding.",
        "Never mind. Let's head back.",
        "......",
        "Monsters are threatening the villagers. Can you help slay them for us? ",
        "You've done well, young pirate!",
        "There is a very evil beast living in a cave southeast of the village. It often comes out during the night to eat villagers. In order to survive, we've been been supplying it with gifts and food as tribute.",
        "Why don't you kill it?",
        "A few years ago I hired some mercenaries to slay it. Unfortunately, they never returned. No one has dared to try after that...",
        "Sounds dangerous!",
        "Yes. I've heard the evil spirit can copy his opponent's abilities. Young man, could you help us slay it??",
        "Today you've saved our village from years of living in fear. You will always be an honoured guest at our village!",
        "Can you take the water to my brother Sanjay? He is watching the monsters at the southeastern cave, tell him that we miss him.",
        "This is water is very refreshing. It has given me more strength. Here! have this rare ore as a gift.",
        "Hi there! I'm Sanjay. The beast in this cave is very dangerous. It's not safe here!",
        "I want to analyze the rock formations in the cave to see if they have magical properties. Could you help me collect some rock samples?",
        "Thanks for the sample. This is perfect",
        "This is... the logbook of the pirate King Blackbeard! Let's read it...",
        "How did you find it?",
        "It was my pirate's luck! What does it say?",
        "Hmm, he mentions a priceless trinket which was divided into four pieces and scattered. If you can find them, I can decipher their meaning with the information in this book.",
        "That's all it mentions?",
        "It seems so, I guess you should try that luck of yours.",
        "Andrei! Finally! I collected all four pieces of the trinket!",
        "It seems you were destined to find the treasure. Look, the four parts fit together like a puzzle!",
        "Thank you for saving our village elder!",
        "Only the villagers have the right to use our vessel.",
        "You've done so much for our village. Our village elder has agreed to let you use our ship.",
        "Welcome to Greedy Village. No one has visited us for years.",
        "Someone said your village was destroyed years ago!",
        "Who said that! We are still here!",
        "I'm Andrei, an archaeologist visiting this island.",
        "Who dares to enter my domain?",
        "The treasure!  We found it!  This evil spirit is its gaurdian!  Keya, lets take care of this monster.",
        "Hahaha\ufffd  I'm the richest man in the world!",
        "...and another firedrake ball. We have five in total now, just one more left!",
        "After we get back the other firedrake balls from the old man, I will help you find the last one.",
        "Thank you Heidel!",
        "Well done, Matey! I know ye would make it. Ye sure are a lucky seadog!",
        "Take your portion of the treasure and return the firedrake balls to Keya, I'm going to help her find the last one.",
        "Do nay worry! I know where it's hidden.",
        "Really? That's great!",
        "I am going to gather me belongings, find me in the Ol' forest.",
        "Do you have some coin to spare?",
        "Thank you kind sir!",
        "Hehe, thanks for gettin' back me treasure. But ye won't see a single gold coin!",
        "Your treasure? I was the one who found it!",
        "Believe it or not, I'm THE Blackbeard.",
        "Impossible! Many people witnessed his death years ago.",
        "That Blackbeard was nothin but me first mate! However, I got badly hurt during that fight and grew too old to reclaim my crown as the Pirate King but how can I forget me treasure?",
        "Well, you won't be getting the treasure without going through me first, old man! ",
        "That is not a problem, I heard a secret about the firedrake balls. If I collect all six of them, I can make a wish to be young and strong again. Do you still think you can win?",
        "Pity there are only nine.",
        "The only treasure I kept near was the firedrake ball I got discovered in me early years. Once I had drummed up enough foolish landlubbers to search for my treasure I knew I could trick on of them into collectning the balls in the search for my fabled treasure? You know the rest of the story.",
        "Oh, you gave us the wrong locations just so we would find the  firedrake balls?!",
        "Ha! I have said ye are a lucky pirate but ye will be walking the plank today!",
        "You are the richest man in the world now, Heidel. What are you going to do?",
        "I think I'll continue to be a pirate.",
        "What? Don't tell me you're going to search for more treasure.",
        "I love living the life on the sea. Go wherever you want. Robbing booty from aristocrats and helping the poor.",
        "Wow, you have a good heart, Heidel!",
        "Nah! I just hate the aristocrats.",
        "So, what about you Keya? You've found all six firedrake balls.",
        "My wish is to return to the dragon realm in the Stars!",
        "But, will I ever see you again?",
        "If you ever need me look to the North, and I will be there.",
        "Good-bye, Keya.  May you find happiness in the stars!",
        "Good-bye Hiedel, may your voyage be long and legendary.",
        "Do you have some water? I am dying of thirst.",
        "Sweet Water! Do you have more?",
        "There's a bridge to the southeast. If we travel north from it, we will hit the desert. On the way, there should be an explorer's camp." +
        " We can take a rest there.",
        "Southeast? Where I was thrown off ship by those lousy pirates? I remember that bridge being broken.",
        "No problem. I can fly us over it."
    };

    // ==================== Help Text ====================

    /**
     * Help texts.
     */
    public static final String[] helpTexts = {
        "[STR]: affects ATT    [VIT]: affects HP and DEF    [INT]: affects MP    [AGI]: affects HIT and CRT    [ATT]: attack power    [DEF]: defense    [HIT]: hit rate    [CRT]: critical rate    ",
        "[Use]use selected item    [Equip]equip selected item    [ShortCut]Hot-key potion    [Drop]drop the selected group of items    ",
        "The selected skill can be used in combat by pressing the 3 key.",
        "",
        "Left Softkey: cancel    Directional Keys: select    Fire Key: buy    ",
        "Left Softkey: cancel    Directional Keys: select    Fire Key: sell    ",
        "If you want to abandon a quest, select [Abandon], you can hold up to 5 quests in your log.    ",
        "",
        "Directional Keys - move/nFire Key - talk/nRight Softkey - menu"
    };

    // ==================== Action Labels ====================

    /**
     * Action labels.
     */
    public static final String[] actionLabels = {
        "Equip",
        "Use",
        "Drop",
        "Cancel",
        "Buy",
        "Sell",
        "Unequip",
        "Accept",
        "Done",
        "Abandon",
        "ShortCut"
    };

    // ==================== Item / Equipment Names ====================

    /**
     * Item and equipment display names.
     */
    public static final String[] itemNames = {
        // Weapons lv1-5
        "Sword Lv1",
        "Sword Lv2",
        "Sword Lv3",
        "Sword Lv4",
        "Sword Lv5",
        "Orb Lv1",
        "Orb Lv2",
        "Orb Lv3",
        "Orb Lv4",
        "Orb Lv5",

        // Head items lv1-5
        "Cap Lv1",
        "Cap Lv2",
        "Cap Lv3",
        "Cap Lv4",
        "Cap Lv5",
        "Hat Lv1",
        "Hat Lv2",
        "Hat Lv3",
        "Hat Lv4",
        "Hat Lv5",

        // Body armor lv1-5
        "Coat Lv1",
        "Coat Lv2",
        "Coat Lv3",
        "Coat Lv4",
        "Coat Lv5",
        "Robe Lv1",
        "Robe Lv2",
        "Robe Lv3",
        "Robe Lv4",
        "Robe Lv5",

        // Limb equipment lv1-5
        "Boots Lv1",
        "Boots Lv2",
        "Boots Lv3",
        "Boots Lv4",
        "Boots Lv5",
        "Wings Lv1",
        "Wings Lv2",
        "Wings Lv3",
        "Wings Lv4",
        "Wings Lv5",

        // Trinkets
        "Ruby Ring",
        "Diamond Ring",
        "Eyepatch",
        "Pipe",
        "Crystal Ball",
        "Cross Badge",

        // Potions
        "Healing Lv1",
        "Healing Lv2",
        "Healing Lv3",
        "Mana Lv1",
        "Mana Lv2",
        "Mana Lv3",

        // Stat fruits
        "Strength Fruit",
        "Vitality Fruit",
        "Intellect Fruit",
        "Agility Fruit",

        // Quest items
        "supplies",
        "Antidote",
        "Logbook",
        "Ore",
        "Fresh Water",
        "Local Special",
        "Broken Ring",
        "Seeds",
        "No Item",
        "No Equipment"
    };

    // ==================== Status Labels ====================

    /**
     * Status and item description labels.
     */
    public static final String[] statusLabels = {
        "Recover 100 Life",
        "Recover 300 Life",
        "Recover 500 Life",
        "Recover 100 Mana",
        "Recover 300 Mana",
        "Recover 500 Mana",
        "STR+1",
        "VIT+1",
        "INT+1",
        "AGI+1",
        "Current Equip: ",
        "Current HP: ",
        "Current MP: ",
        "Mission Items"
    };

    // ==================== Monster Names ====================

    /**
     * Monster display names.
     */
    public static final String[] monsterNames = {
        "Yellow Slime",
        "Red Dragon",
        "Sandworm",
        "Green Dragon",
        "Caterpillar"
    };

    // ==================== Skills ====================

    /**
     * Skill names.
     */
    public static final String[] skillNames = {
        "Blade Flurry",
        "Pirate's Wrath",
        "Blazing Sword",
        "Dragon Flare",
        "Dragon's Rage",
        "Rain of Inferno",
        "???"
    };

    /**
     * Skill descriptions.
     */
    public static final String[] skillDescriptions = {
        "Strong attack, consumes 10 Mana",
        "Stuns all monsters,consumes 50 Mana",
        "Powerful attack,consumes 50 Mana",
        "Range attack, consumes 20 Mana",
        "ATT doubled for 10 seconds, consumes 20 Mana",
        "Very powerful attack, consumes 100 Mana"
    };

    // ==================== General Messages ====================

    /**
     * In-game status messages.
     */
    public static final String[] messages = {
        "Bag is full",
        "Gain ",
        "Not enough Gold",
        "Recovered",
        "Saved",
        "Keya joins in",
        "Switch failed",
        "Not enough MP",
        "Level up to ",
        "DANGER",
        "Cannot equip",
        "Item equipped",
        "Keya is invalid",
        "Keya is valid",
        "Cannot be done!",
        "Quest Complete",
        "New skill gained!",
        "HP is very low!",
        "Abandon quest",
        "Path opened",
        "Unable to cross",
        "Quest failed",
        "Inn",
        "Tavern",
        "Can't use this ship.",
        "The merchant doesn't want that item.",
        "Limit reached",
        "Questlog full",
        "No skill selected",
        "Fall Down!",
        "Broken Stairs"
    };

    // ==================== Hint Text ====================

    /**
     * Hint and confirmation texts.
     */
    public static final String[] hintTexts = {
        "Npc's with '!' can assign quests to you./p Return completed quests to Npc's with '?'",
        "",
        "",
        "Press 9 to switch to Keya. /nShe can fly over obstaclesand/pAttention:/n If the level gap between Heidel and Keya is too big, gained experience will be lost.",
        "Press 9, Switch to Keya to fly over the water.",
        "Press 9, Switch to Keya to fly over the quicksand.",
        "Press confirm key, to activate the switch, Only Heidel can do this.",
        "",
        "",
        "",
        "It's useless to attack the spirit of the ghost ship captain unless you turn off all four switches.",
        "",
        "Unable to cross",
        "Operation of Ship:/nDirection Key - move/nConfirm Key - attack/pThe cannons will fire from both sides of the ship/n You can only attack again when the yellow bar has been recharged.",
        "It will overwrite any previously saved games. Do you want to save?",
        "Take a rest? (100G)",
        "Are you sure you want to abandon this quest?",
        "Are you sure you want to drop the item?",
        "Attention:/nThe level gap between Heidel and Keya is big, less experience will be gained by the higher level character.",
        "Warning:/nThe level gap between Heidel and Keya is too much, the higher level character will no longer recieve any experience",
        "Gold"
    };

    // ==================== Location Names ====================

    /**
     * Map location names.
     */
    public static final String[] locationNames = {
        "Cabin",
        "Pirate Town",
        "Inn",
        "Tavern",
        "Woodland",
        "Desert",
        "The Lost Sea",
        "Ghost Ship",
        "Greedy Island",
        "Dark Cave",
        "The Lost Forest"
    };

    // ==================== Quest Titles ====================

    /**
     * Quest display titles.
     */
    public static final String[] questTitles = {
        "",
        "",
        "The Way to be Rich",
        "",
        "",
        "",
        "",
        "The Way to be Rich",
        "",
        "The Way to be Rich",
        "",
        "",
        "The Way to be Rich",
        "Missing Brother",
        "Trip Preparation",
        "Magic Research",
        "Ghost Ship",
        "Delicious Memory",
        "",
        "Ghost Ship Captain",
        "Happy Meeting",
        "Protect Woodland",
        "",
        "Lost Seeds",
        "Mystery Treasure",
        "",
        "Pests",
        "",
        "Help",
        "Help",
        "Lost Item",
        "Restored",
        "",
        "",
        "",
        "",
        "",
        "",
        "Lost Village elder",
        "Danger",
        "",
        "Kill the Monster",
        "Send Water",
        "Collect sample",
        "Logbook",
        "",
        "",
        "",
        "Generous Stranger",
        "To Greedy Island",
        "To Woodland",
        "To Pirate Town",
        "To Pirate Town",
        "Save Progress",
        "Buy",
        "Sell",
        "Take a rest",
        "No Quest"
    };

    // ==================== Quest Descriptions ====================

    /**
     * Quest objective descriptions, parallel to {@link #questTitles}.
     */
    public static final String[] questDescriptions = {
        "",
        "",
        "Give the gold to the sailors.",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "Search for Rave in the Woodland.",
        "Talk to the innkeeper in Pirate Town.",
        "Give Lante a Mana Potion.",
        "Search for the legendary ghost ship.",
        "",
        "",
        "Kill the ghost ship captain.",
        "Talk to a sailor at the harbour.",
        "Kill 10 yellow slimes and 5 red dragons.",
        "",
        "Defeat the golden slimes and find the lost seeds.",
        "",
        "",
        "Kill 20 sandworms.",
        "",
        "Get the Antidote from Damoss.",
        "Give the Antidote to Annie.",
        "Look for Eisa's lost supplies.",
        "Give the supplies to Damoss.",
        "",
        "",
        "",
        "",
        "",
        "",
        "Find the lost village elder.",
        "Kill 10 dragons and 10 caterpillars.",
        "",
        "Kill the monster in the dark cave.",
        "Give the fresh water to Sanjay in the cave.",
        "Lena wants you to collect some samples.",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    };
}
